/*
 * Binds voice message rows and owns the single MediaPlayer they share. bindItem fills a row and
 * marks it selected when it shows the playing message. A row's click goes to toggle, which always
 * releases the current player first and then prepares a new one asynchronously. player, playing
 * and playingHolder are shared by every row, so release clears all three and unselects the icon
 * only when the remembered row still shows the playing message. Completion and errors also end in
 * release.
 */
package com.zalnorio.ui.adapter2;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.entity.IVoiceMsgItem;
import com.zalnorio.service.MsgListener;
import com.zalnorio.utils.Logger;

import java.io.IOException;

/**
 * Binds voice messages as a bubble with the length in seconds. Tapping a bubble plays the voice
 * (a local file or a url); tapping it again, or another bubble, stops it. One voice plays at a
 * time; release() stops it when the list goes away. The bubble is dimmed unless the state is 200.
 */
public class VoiceMsgItemBinder<W extends IVoiceMsgItem> extends BaseMsgAdapter<W, VoiceMsgItemBinder.VoiceMsgViewHolder> {

    /**
     * Non-null from toggle until release.
     */
    private MediaPlayer player;
    /**
     * The message playing now, or null.
     */
    private IVoiceMsgItem playing;
    /**
     * The row showing the playing message; rows are recycled, so it is checked against playing.
     */
    private VoiceMsgViewHolder playingHolder;

    /**
     * context is the screen showing the list, as for TextMsgBinder; playback needs none.
     */
    public VoiceMsgItemBinder(Context context, MsgListener msgListener) {
        // context is not kept.
        super(msgListener);
    }

    @NonNull
    @Override
    protected VoiceMsgViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_voice_item, parent, false);
        return new VoiceMsgViewHolder(v, this);
    }

    @Override
    protected void bindItem(@NonNull VoiceMsgViewHolder holder, @NonNull W item, int state) {
        holder.voice = item;
        // Shown as whole seconds, at least 1: 2400 ms gives 2".
        int seconds = Math.max(1, Math.round(item.getDuration() / 1000f));
        holder.durationView.setText(seconds + "\"");
        // Compared by identity, so a recycled row now showing another message is unselected.
        holder.voiceIcon.setSelected(item == playing);
        if (item == playing) {
            // Points playingHolder at the row now showing the playing message after scrolling, so
            // release unselects the right icon.
            playingHolder = holder;
        }
        holder.voiceLayout.setOnClickListener(holder);
        holder.applyAlpha(state);
    }

    /**
     * Plays the holder's voice, or stops it when it is the one playing.
     */
    void toggle(VoiceMsgViewHolder holder) {
        IVoiceMsgItem voice = holder.voice;
        // Read before release, which clears playing.
        boolean wasPlaying = voice == playing;
        release();
        // Everything is already released here, so a second tap on the playing bubble, a row
        // without a message, a message still preparing or one without a path just ends stopped.
        if (wasPlaying || voice == null || voice.isPreparing() || voice.getVoicePath() == null) {
            return;
        }
        playing = voice;
        playingHolder = holder;
        holder.voiceIcon.setSelected(true);
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts only once the asynchronous preparation is done.
                mp.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                release();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.error("voice playback failed: " + what + "/" + extra);
                release();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            player.setDataSource(voice.getVoicePath());
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Logger.logException(e);
            // setDataSource can throw for a bad path or url; release resets all shared state and
            // the icon.
            release();
        }
    }

    /**
     * Stops the voice playing, if any, and frees the player.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        // The remembered holder may have been recycled for another message, and then its icon is
        // left alone.
        if (playingHolder != null && playingHolder.voice == playing) {
            playingHolder.voiceIcon.setSelected(false);
        }
        playing = null;
        playingHolder = null;
    }

    static class VoiceMsgViewHolder extends MsgViewHolder implements View.OnClickListener {
        final View voiceLayout;
        final ImageView voiceIcon;
        final TextView durationView;
        private final VoiceMsgItemBinder binder;
        IVoiceMsgItem voice;

        public VoiceMsgViewHolder(View itemView, VoiceMsgItemBinder binder) {
            super(itemView, binder);
            this.binder = binder;
            voiceLayout = itemView.findViewById(R.id.ll_voice_layout);
            voiceIcon = (ImageView) itemView.findViewById(R.id.iv_voice);
            durationView = (TextView) itemView.findViewById(R.id.tv_voice_duration);
        }

        // fully opaque only in the sent state 200
        void applyAlpha(int state) {
            // e.g. state 200 gives full opacity, while any other state gives 0.3.
            voiceLayout.setAlpha(state == 200 ? 1f : 0.3f);
        }

        @Override
        protected void updateState(int state, String data) {
            // State changes after binding only redo the alpha.
            applyAlpha(state);
        }

        @Override
        public void onClick(View v) {
            binder.toggle(this);
        }
    }
}
