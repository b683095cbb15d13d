/*
 * Writes a string, an int and a boolean through UnitySharedVarBridge for the game's activity, then
 * reads them back three ways. The first is SharedVariableClient with defaults, the second a direct
 * query of the provider's variables URI, and the third the bridge's serialized dump.
 */
package examples;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import com.cyrator.sharedvar.SharedVariableClient;
import com.cyrator.sharedvar.UnitySharedVarBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Unity game's part of the shared-variable store: sets variables, then reads them back as a client app would. */
@RunWith(RobolectricTestRunner.class)
public class SharedVariableExample {
    @Test
    public void run() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnitySharedVarBridge.set(game, "player", "ana");
        UnitySharedVarBridge.setInt(game, "level", 4);
        UnitySharedVarBridge.setBool(game, "sound", true);

        SharedVariableClient client = new SharedVariableClient(game);
        // The defaults 0 and false only appear if the key is missing when the client reads it.
        System.out.println("[sharedvar] client get player=" + client.get("player")
                + " level=" + client.getInt("level", 0) + " sound=" + client.getBool("sound", false));
        // try-with-resources closes the cursor even if reading a row throws; each row's columns 0
        // and 1 are read as strings.
        try (Cursor c = game.getContentResolver().query(
                Uri.parse("content://com.cyrator.sharedvar.provider/variables"), null, null, null, null)) {
            while (c.moveToNext()) {
                System.out.println("[sharedvar] provider row " + c.getString(0) + "=" + c.getString(1));
            }
        }
        System.out.print("[sharedvar] serialized:\n" + UnitySharedVarBridge.getAllSerialized(game));
    }
}
