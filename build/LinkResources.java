/*
 * Unpacks the library archives named in two path lists and links the app's resources with theirs
 * in one aapt run. main reads the lists, then handles each main archive: unpack merges its classes
 * into target/classes, fixLibraryResources patches its res/ in place, and manifestPackage records
 * its package. Test-only archives are unpacked for their classes alone. All res/ dirs must be
 * patched and all package names collected before the single aapt command is built. A nonzero aapt
 * exit stops the step before the test config is written, and that config points at aapt's output.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (exec-maven-plugin) in generate-sources. Maven puts no AAR on a class
 * path, so this unpacks every AAR the build depends on: its classes go into target/classes (or
 * target/test-classes for test-only AARs), its res/ into target/aars/NAME/res with the three
 * fixes Debian's aapt (aapt1) needs. aapt then links the app's resources with all library
 * resources, writes R for the app and every library package into target/generated-sources/r and
 * the resource package Robolectric loads into target/app.ap_. Last, it writes Robolectric's
 * test_config.properties.
 *
 * Usage: java build/LinkResources.java BASEDIR FRAMEWORK_RES_APK
 */
public class LinkResources {

    /**
     * Finds the first package="..." attribute, with optional whitespace around '='. The value is
     * everything up to the next quote, e.g. package = "a.b" gives a.b.
     */
    private static final Pattern PACKAGE = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        // Making args[0] absolute keeps every path handed to aapt and written into the config
        // absolute too.
        Path base = Path.of(args[0]).toAbsolutePath();
        String frameworkRes = args[1];
        Path target = base.resolve("target");
        List<Path> mainAars = readPathList(target.resolve("aars-main.txt"));
        List<Path> testAars = readPathList(target.resolve("aars-test.txt"));
        // Missing list files give empty lists. An archive named in both lists is treated only as a
        // main archive, so its classes go to target/classes and it is not unpacked twice.
        testAars.removeAll(mainAars);

        List<String> resDirs = new ArrayList<>();
        // The set drops repeated package names and keeps archive order; it is joined into
        // --extra-packages below.
        Set<String> packages = new LinkedHashSet<>();
        for (Path aar : mainAars) {
            Path dir = unpack(aar, target.resolve("aars"), target.resolve("classes"));
            Path res = dir.resolve("res");
            // An archive without res/ adds no -S directory but still adds its package.
            // manifestPackage throws when the manifest has no package attribute, which stops the
            // build.
            if (Files.isDirectory(res)) {
                fixLibraryResources(res);
                resDirs.add(res.toString());
            }
            packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
        }
        for (Path aar : testAars) {
            // Test-only archives give classes only: no resources are linked from them and no
            // packages are added for them.
            unpack(aar, target.resolve("aars-test"), target.resolve("test-classes"));
        }

        Path genDir = target.resolve("generated-sources").resolve("r");
        Files.createDirectories(genDir);
        Path apk = target.resolve("app.ap_");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        // -f lets aapt overwrite an existing app.ap_, and -m makes the package folders under the
        // -J directory for the R sources. The app's own res dir is the first -S, ahead of every
        // library dir.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m",
                "-J", genDir.toString(), "-M", manifest.toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        // --auto-add-overlay lets library dirs add resources the app's dir lacks. The packages are
        // joined with ':', e.g. a.b and c.d become a.b:c.d. -I is the framework resource package
        // from args[1].
        cmd.addAll(List.of("--auto-add-overlay", "--extra-packages", String.join(":", packages),
                "-I", frameworkRes, "-F", apk.toString()));
        // inheritIO sends aapt's output to the build log. waitFor blocks until aapt exits.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // The file goes under test-classes so it is on the test class path at that resource path.
        // It names the app's own manifest, the linked package and a fixed package name.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=com.midalia.app\n");
    }

    /**
     * The file holds paths joined by the platform path separator, e.g. "a.aar:b.aar\n" on Unix
     * gives [a.aar, b.aar]. The text is trimmed first, and empty pieces from doubled or trailing
     * separators are skipped.
     */
    private static List<Path> readPathList(Path file) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.exists(file)) {
            return out;
        }
        for (String part : Files.readString(file).trim().split(java.io.File.pathSeparator)) {
            if (!part.isBlank()) {
                out.add(Path.of(part.trim()));
            }
        }
        return out;
    }

    /** Unzips the AAR into aarRoot/NAME and its classes (classes.jar, libs/*.jar) into classesDir. */
    private static Path unpack(Path aar, Path aarRoot, Path classesDir) throws IOException {
        // Only a trailing .aar is removed, so lib-1.0.aar unpacks into aarRoot/lib-1.0.
        String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
        Path dir = aarRoot.resolve(name);
        // Clearing the directory first keeps no file from an earlier unpack.
        deleteTree(dir);
        unzip(Files.newInputStream(aar), dir);
        // classes.jar is tried first, then every entry of libs/. Paths that don't exist or don't
        // end in .jar are skipped. A later jar overwrites a class file an earlier one wrote at the
        // same path.
        try (Stream<Path> jars = Stream.concat(Stream.of(dir.resolve("classes.jar")),
                Files.isDirectory(dir.resolve("libs")) ? Files.list(dir.resolve("libs")) : Stream.empty())) {
            for (Path jar : (Iterable<Path>) jars::iterator) {
                if (Files.exists(jar) && jar.toString().endsWith(".jar")) {
                    unzip(Files.newInputStream(jar), classesDir);
                }
            }
        }
        return dir;
    }

    /**
     * The ZipInputStream closes the stream it was given. Directory entries are skipped because
     * each file's parent directories are created as needed. META-INF/ is left out of every archive
     * and jar.
     */
    private static void unzip(InputStream in, Path dest) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry e;
            while ((e = zip.getNextEntry()) != null) {
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                // After normalizing, an entry that points outside dest (e.g. ../x) is skipped
                // instead of written.
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest)) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                // Files.copy reads only the current entry's bytes from the zip stream.
                // REPLACE_EXISTING lets several jars write the same path.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** The three mechanical fixes aapt1 needs in library resources. */
    private static void fixLibraryResources(Path res) throws IOException {
        // Walks every file under res in every qualifier folder. The parent folder's name picks the
        // fix, so values-v21 gets the values fixes and layout-land gets the layout fix.
        try (Stream<Path> files = Files.walk(res)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                if (!f.toString().endsWith(".xml")) {
                    continue;
                }
                String dir = f.getParent().getFileName().toString();
                String text = Files.readString(f, StandardCharsets.UTF_8);
                String fixed = text;
                if (dir.startsWith("values")) {
                    // E.g. <id name="foo"/> becomes <item type="id" name="foo"/>. Only the
                    // self-closing form matches.
                    fixed = fixed.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    fixed = dropAndroidAttrFormats(fixed);
                } else if (dir.startsWith("layout")) {
                    // Every quoted "@id/ reference becomes "@+id/, so the layout itself declares
                    // each id it uses.
                    fixed = fixed.replace("\"@id/", "\"@+id/");
                }
                // Only changed files are rewritten; the others keep their contents and timestamps.
                if (!fixed.equals(text)) {
                    Files.writeString(f, fixed, StandardCharsets.UTF_8);
                }
            }
        }
    }

    /**
     * Matches an <attr opening or self-closing tag up to its first '>'. The \b keeps names such as
     * <attribute from matching.
     */
    private static final Pattern ATTR = Pattern.compile("<attr\\b[^>]*>");

    /**
     * Rebuilds the text tag by tag with appendReplacement and appendTail. Only attr tags whose
     * name starts with android: lose their format, e.g. <attr name="android:text"
     * format="string"/> becomes <attr name="android:text"/>. quoteReplacement keeps a $ or \ in a
     * tag from being read as a group reference.
     */
    private static String dropAndroidAttrFormats(String text) {
        Matcher m = ATTR.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String tag = m.group();
            if (tag.contains("name=\"android:")) {
                tag = tag.replaceAll("\\s+format=\"[^\"]*\"", "");
            }
            m.appendReplacement(out, Matcher.quoteReplacement(tag));
        }
        m.appendTail(out);
        return out.toString();
    }

    /**
     * Reads the whole manifest and takes the first package attribute found anywhere in it.
     */
    private static String manifestPackage(Path manifest) throws IOException {
        Matcher m = PACKAGE.matcher(Files.readString(manifest));
        if (!m.find()) {
            throw new IllegalStateException("no package in " + manifest);
        }
        return m.group(1);
    }

    /**
     * Sorting in reverse puts each child before its parent, e.g. d/a/f, then d/a, then d. Each
     * directory is therefore already empty when it is deleted.
     */
    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path f : (Iterable<Path>) files.sorted(java.util.Comparator.reverseOrder())::iterator) {
                Files.delete(f);
            }
        }
    }
}
