/*
 * Turns a play-video command into a launch of MraidVideoPlayerActivity, using the "uri" parameter
 * and the context of the display controller's view.
 */
package com.tornerel.tax.ad;

import android.content.Context;

import com.tornerel.tax.mraid.MraidVideoPlayerActivity;

import java.util.Map;

public class PlayVideoCommand extends BaseCommand {

    public PlayVideoCommand(Map<String, String> params,
                            CommandContext ctx) {
        super(params, ctx);
    }

    @Override
    public void play() {
        String url = params.get("uri");
        // A null or empty uri does not start playback and instead reports a PLAY_VIDEO error
        // through the command context.
        if (url != null && !url.equals("")) {
            Context context = commandContext.getDisplayController().view.getContext();
            MraidVideoPlayerActivity.start(context, url);
        } else {
            commandContext.reportError(MraidCommand.PLAY_VIDEO, "Video can't be played with null or empty URL");
        }
    }

    // Only the first phase allows playing.
    @Override
    public boolean isPlayable(CommandContext.CommandPhase state) {
        return state.ordinal() == 0;
    }

}
