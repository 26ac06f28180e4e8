package com.midalia.app;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Each ChatMessage.type value is used as the view type. Both image types share the image layout;
 * TYPE_RECEIVED and any other value get the received text layout.
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used as the Glide load context for every image row.
     */
    private final Context context;
    /**
     * Held by reference; the caller adds messages to it and notifies the adapter.
     */
    private final List<ChatMessage> messages;

    public ChatAdapter(Context context, List<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getItemViewType(int position) {
        // The type field itself is the view type, so RecyclerView reuses a holder only for
        // messages of the same type and passes these values to onCreateViewHolder.
        return messages.get(position).type;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // An unknown type, such as 0, is drawn with the received text holder, so its sender,
        // message and time all show.
        switch (viewType) {
            case ChatMessage.TYPE_SENT:
                return new SentVH(inflater.inflate(R.layout.item_chat_sent, parent, false));
            case ChatMessage.TYPE_SENT_IMAGE:
                return new SentImageVH(inflater.inflate(R.layout.item_chat_sent_image, parent, false));
            case ChatMessage.TYPE_RECEIVED_IMAGE:
                return new ReceivedImageVH(inflater.inflate(R.layout.item_chat_sent_image, parent, false));
            default:
                return new ReceivedVH(inflater.inflate(R.layout.item_chat_received, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChatMessage msg = messages.get(position);
        // Holders are told apart by class. Each view is null-checked, so a layout lacking one of
        // the ids only skips that view.
        if (holder instanceof SentVH) {
            SentVH vh = (SentVH) holder;
            if (vh.tvMessage != null) vh.tvMessage.setText(msg.message);
            if (vh.tvTime != null) vh.tvTime.setText(msg.time);

        } else if (holder instanceof SentImageVH) {
            SentImageVH vh = (SentImageVH) holder;
            if (vh.ivImage != null) {
                if (msg.message.startsWith("content://")) {
                    // The logo shows while the image loads and stays if the load fails.
                    Glide.with(context)
                            .load(Uri.parse(msg.message))
                            .placeholder(R.drawable.mira_logo)
                            .error(R.drawable.mira_logo)
                            .into(vh.ivImage);
                } else {
                    String url = msg.message.startsWith("http") ? msg.message : "https://media.example/" + msg.message;
                    Glide.with(context)
                            .load(url)
                            .placeholder(R.drawable.mira_logo)
                            .error(R.drawable.mira_logo)
                            .into(vh.ivImage);
                }
            }
            if (vh.tvTime != null) vh.tvTime.setText(msg.time);

        } else if (holder instanceof ReceivedImageVH) {
            ReceivedImageVH vh = (ReceivedImageVH) holder;
            if (vh.ivImage != null) {
                String url = msg.message.startsWith("http") ? msg.message : "https://media.example/" + msg.message;
                Glide.with(context)
                        .load(url)
                        .placeholder(R.drawable.mira_logo)
                        .error(R.drawable.mira_logo)
                        .into(vh.ivImage);
            }
            if (vh.tvTime != null) vh.tvTime.setText(msg.time);

        } else if (holder instanceof ReceivedVH) {
            ReceivedVH vh = (ReceivedVH) holder;
            // Only this holder shows the sender name; sent and image rows ignore senderName.
            if (vh.tvSender != null) vh.tvSender.setText(msg.senderName);
            if (vh.tvMessage != null) vh.tvMessage.setText(msg.message);
            if (vh.tvTime != null) vh.tvTime.setText(msg.time);
        }
    }

    // ─── Sent text ViewHolder ─────────────────────────────────
    public static class SentVH extends RecyclerView.ViewHolder {
        TextView tvMessage, tvTime;
        public SentVH(View v) {
            super(v);
            tvMessage = v.findViewById(R.id.tvMessage);
            tvTime    = v.findViewById(R.id.tvTime);
        }
    }

    // ─── Sent image ViewHolder ────────────────────────────────
    public static class SentImageVH extends RecyclerView.ViewHolder {
        ImageView ivImage;
        TextView tvTime;
        public SentImageVH(View v) {
            super(v);
            // Both image holders look up the same two ids, matching the image layout they share.
            ivImage = v.findViewById(R.id.ivChatImage);
            tvTime  = v.findViewById(R.id.tvTime);
        }
    }

    // ─── Received text ViewHolder ─────────────────────────────
    public static class ReceivedVH extends RecyclerView.ViewHolder {
        TextView tvSender, tvMessage, tvTime;
        public ReceivedVH(View v) {
            super(v);
            tvSender  = v.findViewById(R.id.tvSenderName);
            tvMessage = v.findViewById(R.id.tvMessage);
            tvTime    = v.findViewById(R.id.tvTime);
        }
    }

    // ─── Received image ViewHolder ─────────────────────────────
    public static class ReceivedImageVH extends RecyclerView.ViewHolder {
        ImageView ivImage;
        TextView tvTime;
        public ReceivedImageVH(View v) {
            super(v);
            ivImage = v.findViewById(R.id.ivChatImage);
            tvTime  = v.findViewById(R.id.tvTime);
        }
    }
}
