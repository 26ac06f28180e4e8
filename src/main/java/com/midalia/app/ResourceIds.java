/*
 * Holds the program's resource identifiers as public static int fields sorted into eleven nested
 * classes named after resource kinds, so other code reads a value as ResourceIds.kind.name, for
 * example ResourceIds.layout.activity_home. Nothing is computed and there are no methods, only
 * private constructors; each field gets its literal when its own nested class is first
 * initialised. Every nested class keeps its values in a separate numeric band, and inside a band
 * the values rise from the top of the class to the bottom, so a bare number identifies its class
 * by range alone. None of the fields is final, so every reader shares one mutable copy and none is
 * a compile-time constant.
 */
package com.midalia.app;

/**
 * Serves only as a namespace: it declares no instance members, and its nested classes are static,
 * so ResourceIds.string.app_name is reached without creating any object. Java is case sensitive,
 * so the nested class string never clashes with java.lang.String. Inside this file, though, an
 * unqualified string names the nested class, which matters if code is ever added here.
 */
public final class ResourceIds {

    /**
     * The private constructor, with no public one beside it, means no ResourceIds object can be
     * created outside this file. With the final modifier on the class, it also keeps the class
     * from being extended to add or shadow fields under the same prefix.
     */
    private ResourceIds() {}

    /**
     * Animation ids hold the smallest numbers in the table, 2130771997 to 2130772016, all below
     * the colour band that starts at 2131099677. Reading any field here initialises this nested
     * class alone; the sibling classes stay uninitialised until one of their own fields is first
     * read.
     */
    public static final class anim {

        /**
         * left_to_right and right_to_left are 18 apart, 2130771997 against 2130772015, so neither
         * can be reached from the other by a small offset. Code has to name the exact field it
         * needs.
         */
        public static int left_to_right =
                2130771997;

        public static int right_to_left =
                2130772015;

        /**
         * splash_anim sits one above right_to_left, 2130772016 against 2130772015. That spacing
         * belongs to these literals only, and the fields can be reassigned, so adding 1 to one
         * animation id is no reliable way to get another.
         */
        public static int splash_anim =
                2130772016;

        private anim() {}
    }

    /**
     * Eleven colour ids, from 2131099677 to 2131100447. Values rise in file order, but the names
     * are not in alphabetical order throughout: midalia_color and midalia_purple come before
     * market_masked_red and market_open_green and carry the lower numbers, so sorting these names
     * would not sort their values.
     */
    public static final class color {

        /**
         * Lowest colour value. As a non-final static int it cannot be a case label in a switch
         * statement, because those accept only constant expressions; code that branches on a
         * colour id has to compare with == in an if chain instead.
         */
        public static int background_color =
                2131099677;

        public static int black =
                2131099683;

        /**
         * divider_color is 72 above black, 2131099755 against 2131099683, so the colour band has
         * gaps that match no field in this class.
         */
        public static int divider_color =
                2131099755;

        /**
         * midalia_color 2131099762 and midalia_purple 2131099763 differ by one and are separate
         * entries. Picking the wrong one of the pair still compiles, so the mistake only shows
         * when the colour is looked up.
         */
        public static int midalia_color =
                2131099762;

        public static int midalia_purple =
                2131099763;

        /**
         * A jump of 436 separates midalia_purple 2131099763 from this field at 2131100199. No
         * colour field holds a value in between, so a number in that range is not a colour id from
         * this table.
         */
        public static int market_masked_red =
                2131100199;

        /**
         * market_open_green 2131100200 is directly after market_masked_red. The two names share a
         * prefix but are independent fields, and each can be reassigned without changing the
         * other.
         */
        public static int market_open_green =
                2131100200;

        /**
         * surface_color 2131100436 is 7 below text_primary 2131100443, which is another gap with
         * no field behind it.
         */
        public static int surface_color =
                2131100436;

        /**
         * text_primary and text_secondary are neighbours, 2131100443 and 2131100444, and white is
         * three above text_secondary. Reaching one from another by an offset relies only on how
         * these literals happen to be spaced.
         */
        public static int text_primary =
                2131100443;

        public static int text_secondary =
                2131100444;

        /**
         * Highest colour value, 2131100447. It is still below the drawable band that starts at
         * 2131230840, so any int from 2131099677 to 2131100447 that matches a field here can only
         * be one of these eleven.
         */
        public static int white =
                2131100447;

        private color() {}
    }

    /**
     * Drawable ids, from 2131230840 up to 2131231104. Values rise strictly down the class but with
     * gaps, for example 2131230843 and 2131230844 between autopay and back_circle_bg, so one
     * drawable id cannot be derived from another by counting positions in this class.
     */
    public static final class drawable {

        /**
         * Lowest drawable value. arrow_circle_bg and autopay follow at 2131230841 and 2131230842,
         * the last values before the first gap in this band.
         */
        public static int add_money_pill_bg =
                2131230840;

        public static int arrow_circle_bg =
                2131230841;

        public static int autopay =
                2131230842;

        /**
         * back_circle_bg at 2131230845 comes after two values that no field uses. An index that
         * counts fields from add_money_pill_bg would therefore be off by two from here on.
         */
        public static int back_circle_bg =
                2131230845;

        /**
         * The bet_icon_ fields from bet_icon_dp 2131230846 through bet_icon_tp 2131230861 form an
         * unbroken run of sixteen values (2131230861 − 2131230846 + 1 = 16). Their suffixes are
         * used exactly as written, and each one has to be matched by name, not by position in the
         * run.
         */
        public static int bet_icon_dp =
                2131230846;

        public static int bet_icon_dpm =
                2131230847;

        public static int bet_icon_fs =
                2131230848;

        public static int bet_icon_hs =
                2131230849;

        public static int bet_icon_jf =
                2131230850;

        public static int bet_icon_jodi =
                2131230851;

        public static int bet_icon_oe =
                2131230852;

        public static int bet_icon_pf =
                2131230853;

        public static int bet_icon_qc =
                2131230854;

        public static int bet_icon_rj =
                2131230855;

        public static int bet_icon_sa =
                2131230856;

        public static int bet_icon_sdtm =
                2131230857;

        public static int bet_icon_sp =
                2131230858;

        public static int bet_icon_spm =
                2131230859;

        public static int bet_icon_tdp =
                2131230860;

        public static int bet_icon_tp =
                2131230861;

        /**
         * bet_item_bg at 2131230862 follows the last bet_icon_ value directly, so a loop that runs
         * one step past bet_icon_tp would land on this unrelated field rather than fail.
         */
        public static int bet_item_bg =
                2131230862;

        public static int blue_circle_bg =
                2131230863;

        public static int bottom_nav_curve =
                2131230864;

        public static int bottom_nav_flat_bg =
                2131230865;

        /**
         * bubble_received_bg is 9 above bottom_nav_flat_bg, 2131230874 against 2131230865. The
         * sent and received bubble fields are adjacent to each other, but not to the fields before
         * them.
         */
        public static int bubble_received_bg =
                2131230874;

        public static int bubble_sent_bg =
                2131230875;

        public static int button_primary_bg =
                2131230876;

        /**
         * The name call also exists in the id class, where it holds 2131361952. This drawable
         * value, 2131230877, is different, so the nested-class qualifier is what picks the right
         * number; a static import of both classes would make an unqualified call ambiguous.
         */
        public static int call =
                2131230877;

        public static int card_bg =
                2131230878;

        public static int center_circle =
                2131230879;

        public static int chat_bg_gradient =
                2131230880;

        public static int chat_input_bg =
                2131230881;

        /**
         * The four circle_ fields run 2131230882 to 2131230885. circle_red_bg here differs from
         * red_circle_bg at 2131231081, a separate field whose name has the same words in a
         * different order.
         */
        public static int circle_green_stroke_bg =
                2131230882;

        public static int circle_red_bg =
                2131230883;

        public static int circle_red_icon_bg =
                2131230884;

        public static int circle_white_bg =
                2131230885;

        /**
         * complete_badge_bg at 2131230905 comes 20 above circle_white_bg at 2131230885, with no
         * drawable field in between.
         */
        public static int complete_badge_bg =
                2131230905;

        public static int contact_bg =
                2131230906;

        /**
         * dice_1 to dice_6 run from 2131230912 to 2131230917, so in this table face n equals
         * dice_1 + (n − 1); face 4 gives 2131230915, which is dice_4. That spacing is not enforced
         * and the fields are mutable. An explicit array {dice_1, …, dice_6} indexed by n − 1 ties
         * the mapping to the fields, and a face of 0 or 7 then fails as an out-of-range index
         * instead of silently returning a neighbouring drawable.
         */
        public static int dice_1 =
                2131230912;

        public static int dice_2 =
                2131230913;

        public static int dice_3 =
                2131230914;

        public static int dice_4 =
                2131230915;

        public static int dice_5 =
                2131230916;

        public static int dice_6 =
                2131230917;

        /**
         * digit_btn_bg 2131230918 and digit_btn_selected_bg 2131230919 are a pair. Code that
         * toggles between them has to name both fields, since the one-step spacing is not
         * guaranteed.
         */
        public static int digit_btn_bg =
                2131230918;

        public static int digit_btn_selected_bg =
                2131230919;

        /**
         * edit_text_bg and edittext_border differ in name only by an underscore and hold
         * 2131230920 and 2131230921, so a typo between the two compiles and returns the other
         * resource.
         */
        public static int edit_text_bg =
                2131230920;

        public static int edittext_border =
                2131230921;

        public static int eye =
                2131230922;

        /**
         * The field name is used exactly as spelled; the id class spells the related word
         * differently in ivFingerprint at 2131362173, so search for each spelling separately when
         * tracing references.
         */
        public static int fingreprint =
                2131230925;

        public static int fund_card_bg =
                2131230926;

        public static int game_play =
                2131230927;

        public static int gpay1 =
                2131230930;

        public static int gpe =
                2131230931;

        public static int green_btn =
                2131230932;

        public static int green_circle_bg =
                2131230933;

        /**
         * The ic_ drawables are not one block: ic_add_fund_asset is 2131230934, ic_atm_custom
         * 2131230936, and later runs break at 2131230945, 2131230950 and 2131230965. ic_bank and
         * ic_bank_asset, 2131230938 and 2131230939, are different entries despite sharing a stem.
         */
        public static int ic_add_fund_asset =
                2131230934;

        public static int ic_atm_custom =
                2131230936;

        public static int ic_back_arrow =
                2131230937;

        public static int ic_bank =
                2131230938;

        public static int ic_bank_asset =
                2131230939;

        public static int ic_calendar_custom =
                2131230940;

        public static int ic_call_asset =
                2131230945;

        public static int ic_gavel_custom =
                2131230950;

        public static int ic_hamburger_custom =
                2131230951;

        public static int ic_history_asset =
                2131230952;

        public static int ic_home_custom =
                2131230953;

        /**
         * ic_launcher_background and ic_launcher_foreground are adjacent here, 2131230955 and
         * 2131230956. The mipmap class also has an ic_launcher_foreground, at 2131689473; the two
         * fields share a name but not a value.
         */
        public static int ic_launcher_background =
                2131230955;

        public static int ic_launcher_foreground =
                2131230956;

        /**
         * ic_person at 2131230965 is 9 above ic_launcher_foreground, another gap with no drawable
         * field behind it.
         */
        public static int ic_person =
                2131230965;

        public static int ic_play_ring =
                2131230966;

        public static int ic_whatsapp_asset =
                2131230968;

        public static int ic_withdraw_fund_asset =
                2131230969;

        public static int info_circle =
                2131230971;

        public static int input_bg =
                2131230972;

        public static int lock =
                2131230973;

        /**
         * manuline is used exactly as spelled. The id class has a similarly spelled top_manu at
         * 2131362525, which is a separate field in another band.
         */
        public static int manuline =
                2131230985;

        /**
         * mira 2131230996 and mira_logo 2131230997 are distinct drawables. The id class has mira1
         * and mira2, which hold values in the id band and are not interchangeable with these.
         */
        public static int mira =
                2131230996;

        public static int mira_logo =
                2131230997;

        /**
         * The active and inactive toggle backgrounds, 2131230998 and 2131230999, are a pair.
         * Swapping them compiles fine, so only the field names keep the states apart.
         */
        public static int mode_toggle_active_bg =
                2131230998;

        public static int mode_toggle_inactive_bg =
                2131230999;

        /**
         * money_add and money_withdraw are 2131231000 and 2131231001. The next field, nav_funds,
         * jumps 38 to 2131231039.
         */
        public static int money_add =
                2131231000;

        public static int money_withdraw =
                2131231001;

        /**
         * The six nav_ drawables run without a gap from 2131231039 to 2131231044. nav_home_active
         * and nav_home_outline are separate fields, one above the other.
         */
        public static int nav_funds =
                2131231039;

        public static int nav_home_active =
                2131231040;

        public static int nav_home_outline =
                2131231041;

        public static int nav_mybids =
                2131231042;

        public static int nav_support =
                2131231043;

        public static int nav_transaction =
                2131231044;

        /**
         * orange_btn at 2131231059 is 15 above nav_transaction, so this class's values and its
         * field positions drift further apart after each gap.
         */
        public static int orange_btn =
                2131231059;

        public static int orange_circle_bg =
                2131231060;

        public static int otp_box_bg =
                2131231061;

        public static int pagination_bg =
                2131231062;

        public static int paytm =
                2131231063;

        public static int phone_mobile =
                2131231064;

        public static int phonepe =
                2131231065;

        /**
         * The four pill_ fields run from 2131231066 to 2131231069. pill_input_bg,
         * pill_input_readonly_bg and pill_input_red_bg are three separate resources whose names
         * differ only by suffix.
         */
        public static int pill_gray_bg =
                2131231066;

        public static int pill_input_bg =
                2131231067;

        public static int pill_input_readonly_bg =
                2131231068;

        public static int pill_input_red_bg =
                2131231069;

        public static int play_game_pill_bg =
                2131231070;

        public static int play_off =
                2131231071;

        public static int proceed_btn_bg =
                2131231072;

        public static int profile_circle_bg =
                2131231073;

        /**
         * Name used exactly as spelled; references must match it letter for letter, and renaming
         * it means updating every reader of ResourceIds.drawable.profilr.
         */
        public static int profilr =
                2131231074;

        /**
         * The colour-named _circle_bg drawables are scattered, not grouped: blue 2131230863, green
         * 2131230933, orange 2131231060, purple 2131231075, red 2131231081 and teal 2131231093. No
         * formula maps a colour word to one of them.
         */
        public static int purple_circle_bg =
                2131231075;

        public static int qr =
                2131231076;

        public static int qr_deposit_card_bg =
                2131231077;

        public static int qr_white_box_bg =
                2131231078;

        public static int quick_amount_bg =
                2131231079;

        /**
         * The four red_ fields run from 2131231080 to 2131231083. red_circle_bg and
         * red_x_circle_bg are adjacent but separate entries.
         */
        public static int red_btn =
                2131231080;

        public static int red_circle_bg =
                2131231081;

        public static int red_rounded_square_bg =
                2131231082;

        public static int red_x_circle_bg =
                2131231083;

        public static int result_oval_bg =
                2131231084;

        public static int rounded_white_badge_bg =
                2131231085;

        public static int send_btn_bg =
                2131231086;

        public static int sign_up_now =
                2131231087;

        /**
         * The four status_ backgrounds run from 2131231088 to 2131231091, in name order: failed,
         * pending, pill_dark, success. A status value cannot be turned into one of them
         * arithmetically, because that order comes from the names alone.
         */
        public static int status_failed_bg =
                2131231088;

        public static int status_pending_bg =
                2131231089;

        public static int status_pill_dark_bg =
                2131231090;

        public static int status_success_bg =
                2131231091;

        public static int step_circle_bg =
                2131231092;

        public static int teal_circle_bg =
                2131231093;

        /**
         * top_bg at 2131231097 follows teal_circle_bg at 2131231093 after a gap of four, then user
         * sits at 2131231098.
         */
        public static int top_bg =
                2131231097;

        public static int user =
                2131231098;

        /**
         * The five wallet_ drawables run from 2131231099 to 2131231103; wallet_bg and
         * wallet_bg_black are adjacent but independent fields.
         */
        public static int wallet_bg =
                2131231099;

        public static int wallet_bg_black =
                2131231100;

        public static int wallet_card_green_bg =
                2131231101;

        public static int wallet_icon =
                2131231102;

        public static int wallet_pill_bg =
                2131231103;

        /**
         * Highest drawable value, 2131231104. The band ends here, well below the single font value
         * 2131296256.
         */
        public static int withdrawal_pill_bg =
                2131231104;

        private drawable() {}
    }

    /**
     * The only font id, 2131296256, and the only value between the drawable band and the id band,
     * so a font lookup against this table can only resolve to it.
     */
    public static final class font {

        public static int baloo2_bold =
                2131296256;

        private font() {}
    }

    /**
     * View ids, from 2131361891 to 2131362652, rising strictly down the class. Names keep their
     * prefixes as written, such as btn, et, tv, rv, iv, rb, rg and cb. The table guarantees only
     * that each name has its own distinct value in this band, not which view, if any, carries it
     * at run time.
     */
    public static final class id {

        /**
         * bottomBar 2131361891 and bottomNavContainer 2131361892 are adjacent, then the values
         * jump to 2131361897 for boxConfirmPassword.
         */
        public static int bottomBar =
                2131361891;

        public static int bottomNavContainer =
                2131361892;

        public static int boxConfirmPassword =
                2131361897;

        public static int boxMpin =
                2131361898;

        public static int boxPassword =
                2131361899;

        public static int boxUser =
                2131361900;

        public static int boxUsername =
                2131361901;

        /**
         * btnAdd, btnAddBet, btnAddBid and btnAddMore hold the consecutive values 2131361907 to
         * 2131361910. Names this close are easy to mix up, and a mix-up only shows at run time.
         */
        public static int btnAdd =
                2131361907;

        public static int btnAddBet =
                2131361908;

        public static int btnAddBid =
                2131361909;

        public static int btnAddMore =
                2131361910;

        public static int btnBack =
                2131361911;

        /**
         * btnBulkMode at 2131361912 sits directly below btnBulk_0, so in this table btnBulk_d
         * equals btnBulkMode + 1 + d; digit 7 gives 2131361920, which is btnBulk_7.
         */
        public static int btnBulkMode =
                2131361912;

        /**
         * btnBulk_0 to btnBulk_9 run from 2131361913 to 2131361922. An array of the ten fields
         * indexed by the digit keeps each digit tied to its field, and a digit outside 0 to 9 then
         * fails as an out-of-range index instead of hitting btnCall at 2131361923.
         */
        public static int btnBulk_0 =
                2131361913;

        public static int btnBulk_1 =
                2131361914;

        public static int btnBulk_2 =
                2131361915;

        public static int btnBulk_3 =
                2131361916;

        public static int btnBulk_4 =
                2131361917;

        public static int btnBulk_5 =
                2131361918;

        public static int btnBulk_6 =
                2131361919;

        public static int btnBulk_7 =
                2131361920;

        public static int btnBulk_8 =
                2131361921;

        public static int btnBulk_9 =
                2131361922;

        public static int btnCall =
                2131361923;

        public static int btnCancel =
                2131361924;

        public static int btnChart =
                2131361925;

        public static int btnCloseDrawer =
                2131361926;

        public static int btnConfirmSubmit =
                2131361927;

        /**
         * btnDialogOk 2131361928 and btnConfirmSubmit 2131361927 are distinct ids; only their
         * names separate the two.
         */
        public static int btnDialogOk =
                2131361928;

        public static int btnDownloadQr =
                2131361929;

        public static int btnEasyMode =
                2131361930;

        public static int btnGetGuess =
                2131361931;

        public static int btnGetOtp =
                2131361932;

        public static int btnHistory =
                2131361933;

        public static int btnLogin =
                2131361934;

        public static int btnLoginSubmit =
                2131361935;

        public static int btnNextToPoints =
                2131361936;

        public static int btnNotification =
                2131361937;

        public static int btnPlayGame =
                2131361938;

        public static int btnProceed =
                2131361939;

        public static int btnRemove =
                2131361940;

        public static int btnRowDelete =
                2131361941;

        public static int btnSave =
                2131361942;

        public static int btnSelectDate =
                2131361943;

        public static int btnSignup =
                2131361944;

        public static int btnSubmit =
                2131361945;

        public static int btnTogglePassword =
                2131361946;

        public static int btnUpdatePassword =
                2131361947;

        public static int btnVerifyOtp =
                2131361948;

        public static int btnWhatsapp =
                2131361949;

        /**
         * Same name as the drawable call at 2131230877, but this id is 2131361952. The
         * nested-class qualifier decides which one is read, so a careless static import can
         * silently pick the wrong band.
         */
        public static int call =
                2131361952;

        public static int cardAddFund =
                2131361955;

        public static int cardAutoPayment =
                2131361956;

        public static int cardBankDetails =
                2131361957;

        public static int cardDepositHistory =
                2131361958;

        public static int cardGaliDisawarBidHistory =
                2131361959;

        public static int cardGaliWinHistory =
                2131361960;

        public static int cardGameBidHistory =
                2131361961;

        public static int cardGameWinHistory =
                2131361962;

        public static int cardManualPayment =
                2131361963;

        public static int cardResult =
                2131361964;

        public static int cardSpinner =
                2131361965;

        public static int cardStarlineBidHistory =
                2131361966;

        public static int cardStarlineWinHistory =
                2131361967;

        public static int cardWithdrawFund =
                2131361968;

        public static int cardWithdrawHistory =
                2131361969;

        /**
         * cbDP, cbSP and cbTP hold the consecutive values 2131361971 to 2131361973. The rb fields
         * with the same suffixes are not grouped that way; see rbDP.
         */
        public static int cbDP =
                2131361971;

        public static int cbSP =
                2131361972;

        public static int cbTP =
                2131361973;

        public static int chats =
                2131361982;

        public static int closedContainer =
                2131361991;

        /**
         * containerFullSangam, containerHalfSangamA and containerHalfSangamB run from 2131361998
         * to 2131362000. The A and B entries differ only in their last letter.
         */
        public static int containerFullSangam =
                2131361998;

        public static int containerHalfSangamA =
                2131361999;

        public static int containerHalfSangamB =
                2131362000;

        public static int dateRow =
                2131362014;

        public static int divider1 =
                2131362035;

        public static int drawerLayout =
                2131362044;

        public static int etAccountHolderName =
                2131362060;

        public static int etAccountNumber =
                2131362061;

        public static int etAmount =
                2131362062;

        public static int etBankName =
                2131362063;

        public static int etBulkPoints =
                2131362064;

        public static int etCloseDigit =
                2131362065;

        public static int etClosePanna =
                2131362066;

        public static int etClosePannaFull =
                2131362067;

        public static int etConfirmAccountNumber =
                2131362068;

        public static int etConfirmNewPassword =
                2131362069;

        public static int etConfirmPassword =
                2131362070;

        /**
         * etDigit, etDigit1, etDigit2 and etDigits are four separate ids, 2131362071 to
         * 2131362074, whose names differ by one trailing character.
         */
        public static int etDigit =
                2131362071;

        public static int etDigit1 =
                2131362072;

        public static int etDigit2 =
                2131362073;

        public static int etDigits =
                2131362074;

        public static int etIfscAddress =
                2131362075;

        public static int etIfscBranch =
                2131362076;

        public static int etIfscCity =
                2131362077;

        /**
         * The etIfsc fields run in alphabetical order, from etIfscAddress at 2131362075 to
         * etIfscState at 2131362081. etIfscCode is fourth, at 2131362078, so it is not the lowest
         * of the group.
         */
        public static int etIfscCode =
                2131362078;

        public static int etIfscDistrict =
                2131362079;

        public static int etIfscMicr =
                2131362080;

        public static int etIfscState =
                2131362081;

        /**
         * etJodi, etJodiDigit, etJodiEntry and etJodiPoints run from 2131362082 to 2131362085, and
         * each is its own entry.
         */
        public static int etJodi =
                2131362082;

        public static int etJodiDigit =
                2131362083;

        public static int etJodiEntry =
                2131362084;

        public static int etJodiPoints =
                2131362085;

        public static int etLeftDigit =
                2131362086;

        public static int etMiddleDigit =
                2131362087;

        public static int etMobile =
                2131362088;

        public static int etMpin =
                2131362089;

        public static int etNewPassword =
                2131362090;

        public static int etOldPassword =
                2131362091;

        public static int etOpenDigit =
                2131362092;

        public static int etOpenPanna =
                2131362093;

        public static int etOpenPannaFull =
                2131362094;

        public static int etPannaDigit =
                2131362095;

        public static int etPannaPoints =
                2131362096;

        public static int etPassword =
                2131362097;

        public static int etPhone =
                2131362098;

        public static int etPin =
                2131362099;

        public static int etPoints =
                2131362100;

        public static int etRightDigit =
                2131362101;

        public static int etTransactionId =
                2131362102;

        public static int etUpiId =
                2131362103;

        public static int etUpiNumber =
                2131362104;

        public static int etUsername =
                2131362105;

        public static int flCelebration =
                2131362124;

        public static int funds =
                2131362131;

        public static int gali_disawar =
                2131362132;

        public static int groupBidDetails =
                2131362139;

        public static int header =
                2131362143;

        public static int home =
                2131362147;

        public static int iconBlock =
                2131362153;

        public static int iconCircle =
                2131362154;

        public static int ivBack =
                2131362170;

        public static int ivChatImage =
                2131362171;

        public static int ivCopyUpi =
                2131362172;

        public static int ivFingerprint =
                2131362173;

        public static int ivIcon =
                2131362174;

        public static int ivLoader =
                2131362175;

        public static int ivLogo =
                2131362176;

        public static int ivPlayBtn =
                2131362177;

        public static int ivQrCode =
                2131362178;

        public static int ivSelected =
                2131362179;

        public static int ivShowHidePin =
                2131362180;

        public static int layoutHeader =
                2131362185;

        public static int layoutWallet =
                2131362186;

        /**
         * layout_0 to layout_9 run from 2131362187 to 2131362196, so layout_d equals 2131362187 +
         * d here; layout_3 is 2131362190. These are fields of the id class and unrelated to the
         * nested class named layout.
         */
        public static int layout_0 =
                2131362187;

        public static int layout_1 =
                2131362188;

        public static int layout_2 =
                2131362189;

        public static int layout_3 =
                2131362190;

        public static int layout_4 =
                2131362191;

        public static int layout_5 =
                2131362192;

        public static int layout_6 =
                2131362193;

        public static int layout_7 =
                2131362194;

        public static int layout_8 =
                2131362195;

        public static int layout_9 =
                2131362196;

        public static int lblMpin =
                2131362197;

        public static int llIfscDetails =
                2131362207;

        public static int loginIllustration =
                2131362208;

        public static int menuChangePassword =
                2131362235;

        public static int menuFunds =
                2131362236;

        public static int menuGameRate =
                2131362237;

        public static int menuHome =
                2131362238;

        public static int menuHowToPlay =
                2131362239;

        public static int menuLogout =
                2131362240;

        public static int menuMyBid =
                2131362241;

        public static int menuNoticeBoard =
                2131362242;

        public static int menuNotification =
                2131362243;

        public static int menuPassbook =
                2131362244;

        public static int menuSettings =
                2131362245;

        public static int menuShare =
                2131362246;

        public static int menuTimeTable =
                2131362247;

        public static int mira1 =
                2131362251;

        public static int mira2 =
                2131362252;

        public static int modeToggleRow =
                2131362253;

        public static int my_bids =
                2131362285;

        /**
         * otp1 to otp6 run from 2131362326 to 2131362331, so otpk equals 2131362325 + k; otp4 is
         * 2131362329. otpContainer follows at 2131362332, so looping one step too far by
         * arithmetic lands on it instead of failing; an array of the six fields with index 0 to 5
         * keeps the count explicit.
         */
        public static int otp1 =
                2131362326;

        public static int otp2 =
                2131362327;

        public static int otp3 =
                2131362328;

        public static int otp4 =
                2131362329;

        public static int otp5 =
                2131362330;

        public static int otp6 =
                2131362331;

        public static int otpContainer =
                2131362332;

        public static int otpHeader =
                2131362333;

        public static int passwordRow =
                2131362343;

        public static int pbIfscLookup =
                2131362347;

        public static int phoneInputRow =
                2131362350;

        public static int phoneRow =
                2131362351;

        public static int pinHeader =
                2131362353;

        public static int progressBar =
                2131362358;

        public static int progressStatus =
                2131362359;

        /**
         * The thirteen rate fields run without a gap from 2131362363 to 2131362375 (2131362375 −
         * 2131362363 + 1 = 13). The rateStarline ones sit inside that run in alphabetical order
         * rather than in a block of their own.
         */
        public static int rateDoublePanna =
                2131362363;

        public static int rateFullSangam =
                2131362364;

        public static int rateGaliJodi =
                2131362365;

        public static int rateGaliSingle =
                2131362366;

        public static int rateHalfSangam =
                2131362367;

        public static int rateJodiDigit =
                2131362368;

        public static int rateSingleDigit =
                2131362369;

        public static int rateSinglePanna =
                2131362370;

        public static int rateStarlineDoublePanna =
                2131362371;

        public static int rateStarlineSingle =
                2131362372;

        public static int rateStarlineSinglePanna =
                2131362373;

        public static int rateStarlineTriplePanna =
                2131362374;

        public static int rateTriplePanna =
                2131362375;

        /**
         * rbDP 2131362377, rbSP 2131362380 and rbTP 2131362381 are split by rbFullBracket and
         * rbHalfBracket. Code that assumes the same offsets as the cb trio, which is contiguous,
         * would land on a bracket id.
         */
        public static int rbDP =
                2131362377;

        public static int rbFullBracket =
                2131362378;

        public static int rbHalfBracket =
                2131362379;

        public static int rbSP =
                2131362380;

        public static int rbTP =
                2131362381;

        /**
         * rgBracketType and rgPannaType are 2131362385 and 2131362386, just above the rb fields.
         * The ordering is alphabetical, not grouped by which rb ids pair with which rg id.
         */
        public static int rgBracketType =
                2131362385;

        public static int rgPannaType =
                2131362386;

        public static int rowIfscAddress =
                2131362392;

        public static int rowIfscDistrict =
                2131362393;

        /**
         * The sixteen rv fields run without a gap from 2131362395 (rvBetList) to 2131362410
         * (rvWithdrawalHistory).
         */
        public static int rvBetList =
                2131362395;

        public static int rvBidHistory =
                2131362396;

        public static int rvConfirmList =
                2131362397;

        public static int rvDepositHistory =
                2131362398;

        public static int rvDigits =
                2131362399;

        public static int rvGaliMarkets =
                2131362400;

        public static int rvGames =
                2131362401;

        public static int rvJodiList =
                2131362402;

        public static int rvLanguages =
                2131362403;

        public static int rvNotifications =
                2131362404;

        public static int rvOptions =
                2131362405;

        public static int rvPannaList =
                2131362406;

        public static int rvPassbook =
                2131362407;

        public static int rvTimeSlots =
                2131362408;

        public static int rvTimeTable =
                2131362409;

        public static int rvWithdrawalHistory =
                2131362410;

        public static int signUpBanner =
                2131362440;

        public static int spinnerDigit =
                2131362452;

        public static int spinnerGameType =
                2131362453;

        /**
         * spinnerMarket 2131362454 and spinnerMarkets 2131362455 differ only by a trailing s. Both
         * are valid fields, so the compiler will not catch one used in place of the other.
         */
        public static int spinnerMarket =
                2131362454;

        public static int spinnerMarkets =
                2131362455;

        public static int spinnerSession =
                2131362456;

        public static int spinnerSlot =
                2131362457;

        public static int spinnerType =
                2131362458;

        public static int splash_logo =
                2131362459;

        public static int starline =
                2131362470;

        public static int statusPill =
                2131362477;

        public static int swipeRefresh =
                2131362483;

        public static int switchNotifications =
                2131362484;

        public static int tabLayout =
                2131362485;

        public static int textBlock =
                2131362502;

        public static int topBar =
                2131362523;

        /**
         * top_manu is used exactly as spelled and is different from topBar at 2131362523; the
         * underscore and the letters both have to match.
         */
        public static int top_manu =
                2131362525;

        public static int transaction =
                2131362527;

        /**
         * The tv fields run from tvAmount at 2131362539 to tvWhatsappNumber at 2131362631, the
         * largest group of this class, with no gaps between consecutive tv names.
         */
        public static int tvAmount =
                2131362539;

        public static int tvAvailableBalance =
                2131362540;

        public static int tvBalance =
                2131362541;

        public static int tvBankDetails =
                2131362542;

        public static int tvBetDigit =
                2131362543;

        public static int tvBetPoints =
                2131362544;

        public static int tvBetType =
                2131362545;

        public static int tvBidType =
                2131362546;

        public static int tvClosePanna =
                2131362547;

        public static int tvCloseTime =
                2131362548;

        public static int tvConfirmDigit =
                2131362549;

        public static int tvConfirmPoints =
                2131362550;

        public static int tvConfirmTime =
                2131362551;

        public static int tvConfirmType =
                2131362552;

        public static int tvDate =
                2131362553;

        public static int tvDateTime =
                2131362554;

        /**
         * The five tvDialog fields run from 2131362555 to 2131362559, with BalanceAfter below
         * BalanceBefore because the order is alphabetical.
         */
        public static int tvDialogBalanceAfter =
                2131362555;

        public static int tvDialogBalanceBefore =
                2131362556;

        public static int tvDialogGameName =
                2131362557;

        public static int tvDialogTotalAmount =
                2131362558;

        public static int tvDialogTotalBids =
                2131362559;

        public static int tvDigit =
                2131362560;

        public static int tvDigits =
                2131362561;

        public static int tvDoublePannaRate =
                2131362562;

        public static int tvEmpty =
                2131362563;

        public static int tvEnglishName =
                2131362564;

        public static int tvForgetPassword =
                2131362565;

        public static int tvForgotMpin =
                2131362566;

        public static int tvGameName =
                2131362567;

        public static int tvGameResult =
                2131362568;

        public static int tvGameStatus =
                2131362569;

        public static int tvGameTitle =
                2131362570;

        public static int tvGuessFee =
                2131362571;

        public static int tvGuessedNumber =
                2131362572;

        public static int tvHarufRate =
                2131362573;

        public static int tvInstructions =
                2131362574;

        public static int tvJodi =
                2131362575;

        public static int tvJodiRate =
                2131362576;

        public static int tvLoginHeading =
                2131362577;

        public static int tvLoginSubheading =
                2131362578;

        public static int tvMarketStatus =
                2131362579;

        public static int tvMessage =
                2131362580;

        public static int tvMinWithdrawNote =
                2131362581;

        public static int tvName =
                2131362582;

        public static int tvNativeName =
                2131362583;

        public static int tvNoticeText =
                2131362584;

        public static int tvOpenPanna =
                2131362585;

        public static int tvOpenTime =
                2131362586;

        public static int tvOrderId =
                2131362587;

        /**
         * The eleven tvPassbook fields run from 2131362588 to 2131362598 (2131362598 − 2131362588
         * + 1 = 11). tvPassbookAmount and tvPassbookTxnAmount are separate entries.
         */
        public static int tvPassbookAmount =
                2131362588;

        public static int tvPassbookBalance =
                2131362589;

        public static int tvPassbookBidPlay =
                2131362590;

        public static int tvPassbookCd =
                2131362591;

        public static int tvPassbookDate =
                2131362592;

        public static int tvPassbookDesc =
                2131362593;

        public static int tvPassbookGame =
                2131362594;

        public static int tvPassbookMarket =
                2131362595;

        public static int tvPassbookPreviousBalance =
                2131362596;

        public static int tvPassbookTxnAmount =
                2131362597;

        public static int tvPassbookType =
                2131362598;

        public static int tvPhoneDisplay =
                2131362599;

        public static int tvPhoneNumber =
                2131362600;

        public static int tvPoints =
                2131362601;

        public static int tvRateType =
                2131362602;

        public static int tvRateValue =
                2131362603;

        public static int tvResult =
                2131362604;

        public static int tvRowAnk =
                2131362605;

        public static int tvRowPoint =
                2131362606;

        public static int tvRowType =
                2131362607;

        public static int tvSelectLanguage =
                2131362608;

        public static int tvSelectedDate =
                2131362609;

        public static int tvSenderName =
                2131362610;

        public static int tvSession =
                2131362611;

        public static int tvSessionLabel =
                2131362612;

        public static int tvSignUp =
                2131362613;

        public static int tvSingleDigitRate =
                2131362614;

        public static int tvSinglePannaRate =
                2131362615;

        public static int tvStatus =
                2131362616;

        public static int tvStatusInfo =
                2131362617;

        public static int tvStatusMessage =
                2131362618;

        public static int tvTime =
                2131362619;

        public static int tvTimer =
                2131362620;

        public static int tvTitle =
                2131362621;

        public static int tvTopBalance =
                2131362622;

        public static int tvTotalBids =
                2131362623;

        public static int tvTotalPoints =
                2131362624;

        public static int tvTriplePannaRate =
                2131362625;

        public static int tvType =
                2131362626;

        public static int tvUpiId =
                2131362627;

        public static int tvUserName =
                2131362628;

        public static int tvUserPhone =
                2131362629;

        public static int tvWalletBalance =
                2131362630;

        public static int tvWhatsappNumber =
                2131362631;

        public static int typeSelector =
                2131362632;

        public static int underline =
                2131362634;

        /**
         * webView 2131362649 and webViewChart 2131362650 are adjacent but independent. The last id
         * value, 2131362652, comes two steps later, after an unused 2131362651.
         */
        public static int webView =
                2131362649;

        public static int webViewChart =
                2131362650;

        public static int whatsapp =
                2131362652;

        private id() {}
    }

    /**
     * Layout ids, 2131558428 to 2131558526. The activity_ entries run without a break from
     * 2131558428 to 2131558482, then the values jump 19 to dialog_bid_confirm at 2131558501;
     * numbers in between belong to no field here.
     */
    public static final class layout {

        public static int activity_add_fund =
                2131558428;

        public static int activity_auto_payment =
                2131558429;

        public static int activity_bank_details =
                2131558430;

        public static int activity_change_password =
                2131558431;

        public static int activity_charts =
                2131558432;

        public static int activity_chats =
                2131558433;

        public static int activity_choice_panna =
                2131558434;

        public static int activity_deposit_history =
                2131558435;

        public static int activity_digit_panel =
                2131558436;

        public static int activity_double_panna =
                2131558437;

        public static int activity_funds =
                2131558438;

        public static int activity_gali_disawar =
                2131558439;

        public static int activity_gali_disawar_bid_history =
                2131558440;

        /**
         * activity_gali_disawar, activity_gali_disawar_bid_history and activity_gali_disawar_play
         * run from 2131558439 to 2131558441. The shared prefix is just part of each name; the
         * three values are independent.
         */
        public static int activity_gali_disawar_play =
                2131558441;

        public static int activity_game_bid_history =
                2131558442;

        public static int activity_game_play =
                2131558443;

        public static int activity_game_rate =
                2131558444;

        public static int activity_game_web_view =
                2131558445;

        public static int activity_group_jodi =
                2131558446;

        public static int activity_guess_number =
                2131558447;

        public static int activity_home =
                2131558448;

        public static int activity_how_to_play =
                2131558449;

        public static int activity_jodi_bulk =
                2131558450;

        public static int activity_jodi_digits =
                2131558451;

        public static int activity_language_selection =
                2131558452;

        public static int activity_login =
                2131558453;

        public static int activity_main =
                2131558454;

        public static int activity_manual_payment =
                2131558455;

        public static int activity_motor =
                2131558456;

        public static int activity_my_bids =
                2131558457;

        public static int activity_notifications =
                2131558458;

        public static int activity_odd_even =
                2131558459;

        /**
         * The name is used exactly as spelled, activity_otp_verifay; a reference that corrects the
         * spelling will not compile.
         */
        public static int activity_otp_verifay =
                2131558460;

        public static int activity_panel_group =
                2131558461;

        public static int activity_passbook =
                2131558462;

        public static int activity_password_login =
                2131558463;

        public static int activity_payment_selection =
                2131558464;

        public static int activity_pin_verify =
                2131558465;

        public static int activity_red_bracket =
                2131558466;

        public static int activity_sangam =
                2131558467;

        public static int activity_settings =
                2131558468;

        public static int activity_sign_up =
                2131558469;

        public static int activity_single_bulk =
                2131558470;

        public static int activity_single_digit =
                2131558471;

        public static int activity_single_panna =
                2131558472;

        public static int activity_single_panna_bulk =
                2131558473;

        public static int activity_sp_dp_tp =
                2131558474;

        public static int activity_starline =
                2131558475;

        public static int activity_starline_bid_history =
                2131558476;

        public static int activity_starline_play =
                2131558477;

        public static int activity_time_table =
                2131558478;

        public static int activity_triple_panna =
                2131558479;

        public static int activity_two_digit_panel =
                2131558480;

        public static int activity_withdraw_fund =
                2131558481;

        public static int activity_withdraw_history =
                2131558482;

        public static int dialog_bid_confirm =
                2131558501;

        public static int dialog_withdraw_closed =
                2131558502;

        /**
         * drawer_content at 2131558503 is followed by a gap of four before item_bet_row at
         * 2131558507.
         */
        public static int drawer_content =
                2131558503;

        /**
         * The twenty item_ layouts run without a gap from 2131558507 to 2131558526 (2131558526 −
         * 2131558507 + 1 = 20), ending the layout band.
         */
        public static int item_bet_row =
                2131558507;

        public static int item_bid_confirm_row =
                2131558508;

        public static int item_bid_history =
                2131558509;

        public static int item_bulk_digit =
                2131558510;

        public static int item_chart_row =
                2131558511;

        /**
         * item_chat_received, item_chat_sent and item_chat_sent_image run from 2131558512 to
         * 2131558514. Each is a separate layout, so choosing between the sent variants needs its
         * own branch.
         */
        public static int item_chat_received =
                2131558512;

        public static int item_chat_sent =
                2131558513;

        public static int item_chat_sent_image =
                2131558514;

        public static int item_deposit =
                2131558515;

        public static int item_game =
                2131558516;

        public static int item_game_option =
                2131558517;

        public static int item_game_rate_card =
                2131558518;

        public static int item_language =
                2131558519;

        public static int item_notification =
                2131558520;

        public static int item_panna_bet =
                2131558521;

        public static int item_passbook =
                2131558522;

        public static int item_single_digit_bet =
                2131558523;

        public static int item_starline_time =
                2131558524;

        public static int item_time_table =
                2131558525;

        public static int item_withdrawal =
                2131558526;

        private layout() {}
    }

    /**
     * Three mipmap ids, 2131689472 to 2131689474, all consecutive and all far above the layout
     * band's 2131558526.
     */
    public static final class mipmap {

        public static int ic_launcher =
                2131689472;

        /**
         * The drawable class has a field with this same name, ic_launcher_foreground, holding
         * 2131230956, while this one holds 2131689473.
         */
        public static int ic_launcher_foreground =
                2131689473;

        public static int ic_launcher_round =
                2131689474;

        private mipmap() {}
    }

    /**
     * The only raw resource id, 2131820546, alone in the band between the mipmap and string
     * values.
     */
    public static final class raw {

        public static int loading_block =
                2131820546;

        private raw() {}
    }

    /**
     * String ids, the largest class, from 2131886107 to 2131886727, rising strictly down the file.
     * Several names differ only slightly, for example by word order, an extra word or a trailing
     * suffix, and every such variant holds its own value, so the exact spelling chooses the text.
     */
    public static final class string {

        public static int acc_holder_name_hint =
                2131886107;

        public static int acc_holder_name_label =
                2131886108;

        public static int acc_number_hint =
                2131886109;

        public static int acc_number_label =
                2131886110;

        public static int add_at_least_one_bid =
                2131886111;

        public static int add_bank_details_title =
                2131886112;

        public static int add_bids =
                2131886113;

        public static int add_fund_label =
                2131886114;

        public static int add_fund_title =
                2131886115;

        public static int add_money_label =
                2131886116;

        /**
         * added_bids_count, added_pannas_count and added_triple_panna run from 2131886117 to
         * 2131886119 as three independent entries.
         */
        public static int added_bids_count =
                2131886117;

        public static int added_pannas_count =
                2131886118;

        public static int added_triple_panna =
                2131886119;

        public static int ai_disclaimer =
                2131886120;

        public static int ai_guess_description =
                2131886121;

        public static int ai_recommended_label =
                2131886122;

        public static int amount_hint =
                2131886123;

        public static int amount_to_pay_format =
                2131886124;

        /**
         * app_name at 2131886126 sits one step past a gap, since 2131886125 has no field after
         * amount_to_pay_format at 2131886124.
         */
        public static int app_name =
                2131886126;

        public static int available_balance_label =
                2131886128;

        public static int bank_account_details_header =
                2131886129;

        public static int bank_details_label =
                2131886130;

        public static int bank_name_hint =
                2131886131;

        public static int bank_name_label =
                2131886132;

        public static int bank_upi_note =
                2131886133;

        public static int betting_closes_at_format =
                2131886134;

        public static int bid_digits_label =
                2131886135;

        public static int bid_failed =
                2131886136;

        public static int bid_game_label =
                2131886137;

        public static int bid_points_label =
                2131886138;

        public static int bid_session_label =
                2131886139;

        public static int bid_type_label =
                2131886140;

        /**
         * bids_placed_success 2131886141 and msg_bids_placed_success 2131886495 are separate
         * strings; the msg_ prefix changes the value, not just the spelling.
         */
        public static int bids_placed_success =
                2131886141;

        public static int btn_no =
                2131886148;

        public static int btn_understand =
                2131886149;

        public static int btn_update_password =
                2131886150;

        public static int btn_yes_success =
                2131886151;

        public static int call_us_label =
                2131886159;

        public static int change_password_label =
                2131886160;

        public static int charts_label =
                2131886164;

        public static int charts_title =
                2131886165;

        public static int chat_label =
                2131886166;

        public static int choice_panna_title_format =
                2131886167;

        public static int close_bids_label =
                2131886169;

        public static int confirm_acc_number_hint =
                2131886188;

        public static int confirm_acc_number_label =
                2131886189;

        public static int confirm_password_hint =
                2131886191;

        public static int confirm_payment_msg =
                2131886192;

        public static int confirm_payment_title =
                2131886193;

        public static int create_account =
                2131886195;

        /**
         * credit_format 2131886196 and debit_format 2131886200 are not adjacent: dark_theme_label,
         * date_format and date_today_format sit between them, in name order.
         */
        public static int credit_format =
                2131886196;

        public static int dark_theme_label =
                2131886197;

        public static int date_format =
                2131886198;

        public static int date_today_format =
                2131886199;

        public static int debit_format =
                2131886200;

        public static int default_balance =
                2131886201;

        public static int deposit_history_label =
                2131886203;

        public static int desc_add =
                2131886204;

        public static int desc_add_fund_label =
                2131886205;

        public static int desc_agenda =
                2131886206;

        public static int desc_attach_image =
                2131886207;

        public static int desc_back =
                2131886208;

        public static int desc_bank_details_label =
                2131886209;

        public static int desc_call_icon =
                2131886210;

        public static int desc_chart =
                2131886211;

        public static int desc_chat =
                2131886212;

        public static int desc_close_drawer =
                2131886213;

        public static int desc_date =
                2131886214;

        public static int desc_delete =
                2131886215;

        public static int desc_deposit_history_label =
                2131886216;

        public static int desc_edit =
                2131886217;

        public static int desc_eye_icon =
                2131886218;

        public static int desc_fingerprint =
                2131886219;

        public static int desc_history =
                2131886220;

        public static int desc_history_icon =
                2131886221;

        public static int desc_lock_icon =
                2131886222;

        public static int desc_logo =
                2131886223;

        public static int desc_menu =
                2131886224;

        public static int desc_notification =
                2131886225;

        public static int desc_play =
                2131886226;

        public static int desc_send =
                2131886227;

        public static int desc_user_icon =
                2131886228;

        public static int desc_wallet =
                2131886229;

        public static int desc_withdraw_fund_label =
                2131886230;

        public static int desc_withdraw_history_label =
                2131886231;

        public static int didnt_receive_code =
                2131886232;

        public static int digit_panel_title_format =
                2131886233;

        public static int dont_have_account =
                2131886234;

        public static int double_panna_label =
                2131886235;

        public static int double_panna_title_format =
                2131886236;

        public static int dp_bulk_title_format =
                2131886237;

        public static int enter_amount_label =
                2131886238;

        public static int enter_digits =
                2131886239;

        public static int enter_mobile_number_title =
                2131886240;

        public static int enter_name_hint =
                2131886241;

        public static int enter_points =
                2131886242;

        /**
         * The err_ strings lie between 2131886243 (err_acc_holder_req) and 2131886337
         * (err_wrong_mpin). error_placing_bids, a different prefix, comes after them at
         * 2131886340.
         */
        public static int err_acc_holder_req =
                2131886243;

        public static int err_acc_mismatch =
                2131886244;

        public static int err_acc_num_invalid =
                2131886245;

        public static int err_acc_num_req =
                2131886246;

        public static int err_account_blocked =
                2131886247;

        public static int err_add_bank_details_first =
                2131886248;

        public static int err_add_some_bids =
                2131886249;

        public static int err_bank_name_req =
                2131886250;

        public static int err_confirm_acc_req =
                2131886251;

        public static int err_contact_not_available =
                2131886252;

        public static int err_data_parse =
                2131886253;

        /**
         * err_dp_motor_min_digits 2131886254 and err_sp_motor_min_digits 2131886328 differ by one
         * letter, yet alphabetical order sets them 74 apart.
         */
        public static int err_dp_motor_min_digits =
                2131886254;

        /**
         * The digits inside names such as err_enter_10_digit_phone and err_enter_6_digit_otp are
         * only part of the names; this table holds no length rule, and changing a limit elsewhere
         * will not change these names or values.
         */
        public static int err_enter_10_digit_phone =
                2131886255;

        public static int err_enter_3_digit_panna =
                2131886256;

        public static int err_enter_3_digits =
                2131886257;

        public static int err_enter_4_digit_pin =
                2131886258;

        public static int err_enter_6_digit_otp =
                2131886259;

        public static int err_enter_amount =
                2131886260;

        public static int err_enter_at_least_one_digit =
                2131886261;

        public static int err_enter_both_digits =
                2131886262;

        public static int err_enter_details_correctly =
                2131886263;

        public static int err_enter_digits =
                2131886264;

        public static int err_enter_password =
                2131886265;

        public static int err_enter_points_first =
                2131886266;

        public static int err_enter_target_digit =
                2131886267;

        public static int err_enter_utr =
                2131886268;

        public static int err_failed_get_games =
                2131886269;

        public static int err_failed_load_payment_info =
                2131886270;

        public static int err_failed_to_fetch_history =
                2131886271;

        public static int err_failed_to_resend =
                2131886272;

        public static int err_fetching_history =
                2131886273;

        public static int err_fill_either =
                2131886274;

        public static int err_gallery_open =
                2131886275;

        public static int err_game_id_not_found =
                2131886276;

        public static int err_ifsc_invalid =
                2131886277;

        public static int err_ifsc_req =
                2131886278;

        public static int err_image_upload_failed =
                2131886279;

        public static int err_insufficient_balance =
                2131886280;

        public static int err_insufficient_fee =
                2131886281;

        public static int err_invalid_amount =
                2131886282;

        public static int err_invalid_fee =
                2131886283;

        public static int err_invalid_otp =
                2131886284;

        public static int err_invalid_single_panna =
                2131886285;

        public static int err_invalid_triple_panna =
                2131886286;

        public static int err_invalid_txn_id =
                2131886287;

        public static int err_market_closed_msg =
                2131886288;

        public static int err_max_amount =
                2131886289;

        public static int err_max_withdraw =
                2131886290;

        /**
         * err_min_10_points 2131886291, err_min_10_points_per_bid 2131886292, err_min_bet_10
         * 2131886294 and err_min_points_10 2131886295 are four separate strings with overlapping
         * wording; each call site picks one by its exact name.
         */
        public static int err_min_10_points =
                2131886291;

        public static int err_min_10_points_per_bid =
                2131886292;

        public static int err_min_amount =
                2131886293;

        public static int err_min_bet_10 =
                2131886294;

        public static int err_min_points_10 =
                2131886295;

        public static int err_min_withdraw =
                2131886296;

        public static int err_network_check =
                2131886297;

        public static int err_network_check_bank =
                2131886298;

        public static int err_network_check_internet =
                2131886299;

        public static int err_network_check_internet_msg =
                2131886300;

        public static int err_network_retry =
                2131886301;

        public static int err_new_password_required =
                2131886302;

        public static int err_new_password_short =
                2131886303;

        public static int err_no_combinations_found =
                2131886304;

        public static int err_no_starline_bid_history =
                2131886305;

        public static int err_no_upi_app =
                2131886306;

        /**
         * err_no_valid_panna 2131886307 and err_no_valid_panna_found 2131886308 are separate
         * entries differing by a trailing word.
         */
        public static int err_no_valid_panna =
                2131886307;

        public static int err_no_valid_panna_found =
                2131886308;

        public static int err_no_win_history_found =
                2131886309;

        public static int err_numbers_only =
                2131886310;

        public static int err_old_password_required =
                2131886311;

        public static int err_open_closed_select_close =
                2131886312;

        public static int err_parse_error_msg =
                2131886313;

        public static int err_parsing_history =
                2131886314;

        /**
         * err_passwords_do_not_match 2131886315 and err_passwords_dont_match 2131886316 are two
         * distinct strings. Either compiles anywhere the other does, so keeping them apart depends
         * on the name alone.
         */
        public static int err_passwords_do_not_match =
                2131886315;

        public static int err_passwords_dont_match =
                2131886316;

        public static int err_payment_failed =
                2131886317;

        public static int err_placing_some_bids =
                2131886318;

        public static int err_qr_not_loaded =
                2131886319;

        public static int err_qr_save_failed =
                2131886320;

        public static int err_select_game_type =
                2131886321;

        public static int err_select_panna_type =
                2131886322;

        public static int err_send_failed =
                2131886323;

        public static int err_session_expired_login =
                2131886324;

        public static int err_signup_failed =
                2131886325;

        public static int err_some_bids_failed =
                2131886326;

        public static int err_something_went_wrong =
                2131886327;

        public static int err_sp_motor_min_digits =
                2131886328;

        public static int err_upi_id_invalid =
                2131886329;

        public static int err_upi_num_invalid =
                2131886330;

        public static int err_upload_failed =
                2131886331;

        /**
         * err_valid_digit_panna 2131886332 and err_valid_panna_digit 2131886333 use the same words
         * in a different order and are different entries.
         */
        public static int err_valid_digit_panna =
                2131886332;

        public static int err_valid_panna_digit =
                2131886333;

        public static int err_valid_pannas =
                2131886334;

        public static int err_verification_error =
                2131886335;

        public static int err_whatsapp_not_installed =
                2131886336;

        public static int err_wrong_mpin =
                2131886337;

        /**
         * error_placing_bids 2131886340, err_placing_some_bids 2131886318 and err_some_bids_failed
         * 2131886326 are three distinct strings with related wording.
         */
        public static int error_placing_bids =
                2131886340;

        public static int failed_load_markets =
                2131886344;

        public static int forget_password =
                2131886356;

        public static int forgot_mpin =
                2131886357;

        public static int full_name_label =
                2131886358;

        public static int full_sangam =
                2131886359;

        public static int funds_label =
                2131886360;

        public static int gali_balance =
                2131886361;

        public static int gali_charts_coming_soon =
                2131886362;

        public static int gali_disawar_bid_history_label =
                2131886363;

        public static int gali_disawar_bid_history_title =
                2131886364;

        public static int gali_disawar_label =
                2131886365;

        public static int gali_disawar_title =
                2131886366;

        public static int gali_disawar_win_history_label =
                2131886367;

        public static int game_bid_history_label =
                2131886368;

        public static int game_bid_history_title =
                2131886369;

        public static int game_closed_status =
                2131886370;

        public static int game_rate_label =
                2131886371;

        public static int game_title_placeholder =
                2131886372;

        public static int game_win_history_label =
                2131886373;

        public static int generate_guess_btn =
                2131886374;

        public static int get_otp =
                2131886378;

        public static int group_jodi_title_format =
                2131886379;

        public static int guess_fee_format =
                2131886380;

        public static int guess_fee_label =
                2131886381;

        public static int half_sangam_a =
                2131886382;

        public static int half_sangam_b =
                2131886383;

        public static int haruf_label =
                2131886384;

        public static int haruf_rate =
                2131886385;

        public static int header_close =
                2131886386;

        public static int header_date =
                2131886387;

        public static int header_digit =
                2131886388;

        public static int header_jodi =
                2131886389;

        public static int header_open =
                2131886390;

        public static int header_panna =
                2131886391;

        public static int hint_chat_unavailable =
                2131886393;

        public static int hint_confirm_new_password =
                2131886394;

        public static int hint_new_password =
                2131886395;

        public static int hint_old_password =
                2131886396;

        public static int history_label =
                2131886397;

        public static int history_title =
                2131886398;

        public static int home_label =
                2131886399;

        public static int how_to_play_label =
                2131886400;

        public static int ifsc_code_hint =
                2131886402;

        public static int ifsc_code_label =
                2131886403;

        public static int info_symbol =
                2131886404;

        public static int insufficient_balance =
                2131886405;

        public static int invalid_panna =
                2131886406;

        public static int jodi_bulk_title_format =
                2131886408;

        public static int jodi_digit_label =
                2131886409;

        public static int jodi_digits_label =
                2131886410;

        public static int jodi_digits_rate =
                2131886411;

        public static int join_platform =
                2131886412;

        public static int label_biometric_login =
                2131886413;

        public static int label_close_caps =
                2131886414;

        public static int label_closed =
                2131886415;

        public static int label_closed_today =
                2131886416;

        public static int label_even =
                2131886417;

        public static int label_game_closed_today =
                2131886418;

        public static int label_holiday =
                2131886419;

        public static int label_odd =
                2131886420;

        public static int label_odd_even =
                2131886421;

        public static int label_offline_status =
                2131886422;

        public static int label_online_status =
                2131886423;

        public static int label_open_caps =
                2131886424;

        public static int label_pay_with =
                2131886425;

        public static int label_running_now =
                2131886426;

        public static int label_running_today =
                2131886427;

        public static int label_slot_time =
                2131886428;

        public static int label_starline_game =
                2131886429;

        public static int label_use_fingerprint =
                2131886430;

        public static int label_use_pin =
                2131886431;

        public static int last_bids_label =
                2131886432;

        public static int light_theme_label =
                2131886433;

        public static int login_button =
                2131886438;

        public static int login_button_label =
                2131886439;

        public static int login_mpin_label =
                2131886440;

        public static int logout_label =
                2131886441;

        public static int main_starline_label =
                2131886458;

        /**
         * market_closed 2131886459 and market_status_closed 2131886460 are adjacent but separate,
         * and label_closed 2131886415 and game_closed_status 2131886370 are further entries with
         * related names.
         */
        public static int market_closed =
                2131886459;

        public static int market_status_closed =
                2131886460;

        public static int market_status_open =
                2131886461;

        public static int max_withdraw_note =
                2131886484;

        public static int min_points_required =
                2131886485;

        public static int min_withdraw_note =
                2131886486;

        public static int mira_number =
                2131886487;

        public static int mira_text =
                2131886488;

        public static int mobile_hint =
                2131886489;

        public static int mobile_number_label =
                2131886490;

        public static int mpin_hint =
                2131886491;

        public static int msg_ai_predicting =
                2131886492;

        public static int msg_bank_details_saved =
                2131886493;

        public static int msg_bid_placed_points =
                2131886494;

        /**
         * The msg_ strings run from msg_ai_predicting at 2131886492 to msg_you_are_on_my_bids at
         * 2131886530.
         */
        public static int msg_bids_placed_success =
                2131886495;

        public static int msg_coming_soon =
                2131886496;

        public static int msg_deposit_submitted_wait =
                2131886497;

        public static int msg_error_format =
                2131886498;

        public static int msg_fee_deducted =
                2131886499;

        public static int msg_game_closed =
                2131886500;

        public static int msg_generating_qr =
                2131886501;

        public static int msg_no_games_found =
                2131886502;

        public static int msg_no_starline_slots =
                2131886503;

        public static int msg_notifications_off =
                2131886504;

        public static int msg_notifications_on =
                2131886505;

        public static int msg_otp_resent =
                2131886506;

        public static int msg_otp_sent =
                2131886507;

        public static int msg_otp_sent_to =
                2131886508;

        public static int msg_payment_verifying =
                2131886509;

        public static int msg_placing_bids =
                2131886510;

        public static int msg_proceeding_pay =
                2131886511;

        public static int msg_processing =
                2131886512;

        public static int msg_qr_expired =
                2131886513;

        public static int msg_qr_saved_gallery =
                2131886514;

        public static int msg_submitting_request =
                2131886515;

        public static int msg_upi_id_copied =
                2131886516;

        public static int msg_uploading =
                2131886517;

        public static int msg_user_not_found =
                2131886518;

        public static int msg_wait_contact_info =
                2131886519;

        public static int msg_wait_dots =
                2131886520;

        public static int msg_waiting_for_payment =
                2131886521;

        public static int msg_wallet_add_success =
                2131886522;

        /**
         * msg_withdraw_success 2131886523 and msg_withdrawal_success 2131886527 differ by three
         * letters in the name and are four values apart.
         */
        public static int msg_withdraw_success =
                2131886523;

        public static int msg_withdrawal_closed =
                2131886524;

        public static int msg_withdrawal_status_closed =
                2131886525;

        public static int msg_withdrawal_status_open =
                2131886526;

        public static int msg_withdrawal_success =
                2131886527;

        public static int msg_you_are_on_funds =
                2131886528;

        public static int msg_you_are_on_home =
                2131886529;

        public static int msg_you_are_on_my_bids =
                2131886530;

        /**
         * my_bids_bottomnav_label at 2131886593 is 63 above msg_you_are_on_my_bids at 2131886530,
         * the widest gap inside the string band.
         */
        public static int my_bids_bottomnav_label =
                2131886593;

        public static int my_bids_label =
                2131886594;

        public static int network_error =
                2131886595;

        public static int no_data_found =
                2131886596;

        public static int no_deposit_history =
                2131886597;

        public static int no_games_found =
                2131886598;

        public static int no_history_found =
                2131886599;

        public static int no_market_available =
                2131886600;

        public static int no_notifications =
                2131886601;

        public static int no_transactions_found =
                2131886602;

        public static int no_withdrawal_history =
                2131886603;

        public static int notice_board_label =
                2131886604;

        public static int notification_menu_label =
                2131886605;

        public static int notifications_label =
                2131886608;

        public static int online_status =
                2131886609;

        public static int open_bids_label =
                2131886610;

        public static int opening_whatsapp =
                2131886611;

        public static int otp_sent_message =
                2131886612;

        public static int otp_verification_title =
                2131886613;

        public static int panel_group_title_format =
                2131886614;

        public static int parse_error =
                2131886615;

        public static int passbook_label =
                2131886616;

        public static int password_hint =
                2131886617;

        public static int phone_hint =
                2131886626;

        public static int phone_number_hint_plain =
                2131886627;

        public static int phone_number_label =
                2131886628;

        public static int phone_prefix =
                2131886629;

        public static int pin_hint =
                2131886630;

        public static int placeholder_admin_name =
                2131886631;

        public static int placeholder_close_time =
                2131886632;

        public static int placeholder_game_name =
                2131886633;

        public static int placeholder_game_result =
                2131886634;

        public static int placeholder_name =
                2131886635;

        public static int placeholder_open_time =
                2131886636;

        public static int placeholder_phone =
                2131886637;

        public static int proceed_to_pay_button =
                2131886638;

        public static int rate_double_panna =
                2131886639;

        public static int rate_single_digit =
                2131886640;

        public static int rate_single_panna =
                2131886641;

        public static int rate_triple_panna =
                2131886642;

        public static int red_bracket =
                2131886643;

        public static int red_brackets_added =
                2131886644;

        public static int register_login_label =
                2131886645;

        public static int register_now =
                2131886646;

        public static int resend_otp_caps =
                2131886647;

        public static int response_error =
                2131886648;

        public static int rupee_symbol =
                2131886649;

        public static int save_details_button =
                2131886650;

        public static int security_pin_label =
                2131886655;

        public static int select_game_type =
                2131886656;

        public static int select_market =
                2131886657;

        public static int select_market_label =
                2131886658;

        public static int server_error =
                2131886659;

        public static int session_close =
                2131886660;

        public static int session_open =
                2131886661;

        public static int session_sangam =
                2131886662;

        public static int settings_general_header =
                2131886663;

        public static int settings_label =
                2131886664;

        public static int settings_push_notifications =
                2131886665;

        public static int settings_sound_effects =
                2131886666;

        public static int share_app_label =
                2131886667;

        public static int share_message =
                2131886668;

        public static int share_subject =
                2131886669;

        public static int share_via =
                2131886670;

        public static int sign_up_link =
                2131886673;

        public static int single_bulk_title_format =
                2131886674;

        public static int single_digit_label =
                2131886675;

        public static int single_panna_label =
                2131886676;

        public static int single_panna_title_format =
                2131886677;

        public static int sp_bulk_title_format =
                2131886678;

        public static int sp_dp_tp_title_format =
                2131886679;

        public static int starline_bid_history_label =
                2131886680;

        public static int starline_bid_history_title =
                2131886681;

        public static int starline_title =
                2131886682;

        public static int starline_win_history_label =
                2131886683;

        /**
         * The status_ strings run from 2131886685 to 2131886690. status_win and status_win_format
         * are separate entries, one step apart.
         */
        public static int status_loss =
                2131886685;

        public static int status_open_now =
                2131886686;

        public static int status_open_soon =
                2131886687;

        public static int status_pending =
                2131886688;

        public static int status_win =
                2131886689;

        public static int status_win_format =
                2131886690;

        public static int submit_request_button =
                2131886691;

        public static int support_label =
                2131886692;

        public static int tab_gali_disawar =
                2131886693;

        public static int tab_main_games =
                2131886694;

        public static int tab_starline =
                2131886695;

        public static int tagline =
                2131886696;

        public static int time_close_label =
                2131886697;

        public static int time_open_label =
                2131886698;

        public static int time_table_label =
                2131886699;

        public static int title_admin_notice =
                2131886700;

        public static int tp_bulk =
                2131886701;

        public static int tp_bulk_title_format =
                2131886702;

        public static int transaction_label =
                2131886703;

        public static int triple_panna_label =
                2131886704;

        public static int trusted_users =
                2131886705;

        public static int two_digit_panel_title_format =
                2131886706;

        public static int type_message_hint =
                2131886707;

        public static int upi_details_header =
                2131886708;

        public static int upi_id_hint =
                2131886709;

        public static int upi_id_label =
                2131886710;

        public static int upi_mobile_hint =
                2131886711;

        public static int upi_mobile_label =
                2131886712;

        public static int username_hint =
                2131886713;

        public static int verify_otp_button =
                2131886714;

        /**
         * version_text at 2131886715 is an ordinary mutable field like the rest. Like every other
         * field here, any code that assigns to it changes the value for all later readers of
         * ResourceIds.string.version_text.
         */
        public static int version_text =
                2131886715;

        public static int wait_format =
                2131886716;

        public static int wait_timer_placeholder =
                2131886717;

        public static int wallet_balance_format =
                2131886718;

        public static int welcome_message =
                2131886719;

        public static int welcome_to =
                2131886720;

        public static int whatsapp_label =
                2131886721;

        public static int withdraw_amount_label =
                2131886722;

        public static int withdraw_fund_label =
                2131886723;

        public static int withdraw_fund_title =
                2131886724;

        public static int withdraw_history_label =
                2131886725;

        public static int withdraw_time_note =
                2131886726;

        /**
         * Last and highest string value, 2131886727, still below the style band that starts at
         * 2131951705.
         */
        public static int withdrawal_label =
                2131886727;

        private string() {}
    }

    /**
     * Four xml ids, 2132082688, 2132082689, 2132082690 and 2132082692, the highest numbers in the
     * table. This class is declared before style, but its values are above every style value, so
     * the order of the nested classes in the file does not follow their numeric bands.
     */
    public static final class xml {

        /**
         * backup_rules 2132082688 and data_extraction_rules 2132082689 are adjacent and
         * independent entries.
         */
        public static int backup_rules =
                2132082688;

        public static int data_extraction_rules =
                2132082689;

        public static int file_paths =
                2132082690;

        /**
         * network_security_config at 2132082692 skips 2132082691, which no xml field holds.
         */
        public static int network_security_config =
                2132082692;

        private xml() {}
    }

    /**
     * Style ids, 2131951705 to 2131952190, a band that lies between the string band and the xml
     * band. Across the whole table the bands rise as anim, color, drawable, font, id, layout,
     * mipmap, raw, string, style, xml, so a bare number can be placed by comparing it with these
     * limits.
     */
    public static final class style {

        /**
         * Base_Theme_MidaLia (2131951705) and Theme_MidaLia (2131952190) are separate style IDs,
         * so swapping them selects a different theme entry.
         */
        public static int Base_Theme_MidaLia =
                2131951705;

        /**
         * BulkDigitLayoutStyle at 2131951904 is 199 above Base_Theme_MidaLia; no style field holds
         * a value in between.
         */
        public static int BulkDigitLayoutStyle =
                2131951904;

        /**
         * The four Drawer styles run from 2131951908 to 2131951911, followed by FieldInput and
         * FieldLabel at 2131951912 and 2131951913.
         */
        public static int DrawerDivider =
                2131951908;

        public static int DrawerIconStyle =
                2131951909;

        public static int DrawerItemStyle =
                2131951910;

        public static int DrawerTextStyle =
                2131951911;

        public static int FieldInput =
                2131951912;

        public static int FieldLabel =
                2131951913;

        /**
         * The seven Fund styles run without a gap from 2131951914 to 2131951920; FundCardText and
         * FundCardTextWrapper are separate entries.
         */
        public static int FundArrowCircle =
                2131951914;

        public static int FundArrowIcon =
                2131951915;

        public static int FundCardStyle =
                2131951916;

        public static int FundCardSubtitle =
                2131951917;

        public static int FundCardText =
                2131951918;

        public static int FundCardTextWrapper =
                2131951919;

        public static int FundCardTitle =
                2131951920;

        /**
         * OtpEditTextStyle at 2131951941 is 21 above FundCardTitle, another stretch with no field
         * behind it.
         */
        public static int OtpEditTextStyle =
                2131951941;

        /**
         * QrStepNumber, QrStepRow and QrStepText run from 2131951956 to 2131951958. QuickAmountBtn
         * and the three RateCard styles continue without a gap up to 2131951962.
         */
        public static int QrStepNumber =
                2131951956;

        public static int QrStepRow =
                2131951957;

        public static int QrStepText =
                2131951958;

        public static int QuickAmountBtn =
                2131951959;

        public static int RateCardLabel =
                2131951960;

        public static int RateCardStyle =
                2131951961;

        public static int RateCardValue =
                2131951962;

        /**
         * The highest style value, 2131952190, is 228 above RateCardValue at 2131951962 and 485
         * above the other theme field.
         */
        public static int Theme_MidaLia =
                2131952190;

        /**
         * Like every nested class here, style has only a private constructor, so its fields are
         * reached as ResourceIds.style.name and no instance of style is ever created.
         */
        private style() {}
    }
}
