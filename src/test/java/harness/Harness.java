package harness;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.talvevik.wemixauth.a2a.WemixAuthManageActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.security.Security;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.game.GameServer;
import standin.keystore.AndroidKeyStoreProvider;
import standin.wemix.WemixServer;
import standin.wemix.WemixWallet;

/**
 * What the runs share: the stand-in servers (one each for the JVM's sandbox), the keystore
 * provider, the wallet app on the device, and waiting for the main looper.
 */
public final class Harness {
    public static final String ADDRESS = "0x5b38da6a701c568545dcfcb03fcb875f56beddc4";
    public static final String CLIENT_ID = "Game-Client-01";
    private static WemixServer wemix;
    private static GameServer game;

    private Harness() {
    }

    public static synchronized WemixServer wemix() throws IOException {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
        if (wemix == null) {
            wemix = new WemixServer();
        }
        return wemix;
    }

    public static synchronized GameServer game() throws IOException {
        if (game == null) {
            game = new GameServer();
        }
        return game;
    }

    /**
     * Puts the wallet app on the device; a supported wallet handles its deep links.
     */
    public static void installWallet(boolean supported) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = WemixWallet.PACKAGE;
        pm.installPackage(info);
        if (supported) {
            ComponentName link = new ComponentName(WemixWallet.PACKAGE, WemixWallet.PACKAGE + ".DeepLinkActivity");
            pm.addActivityIfNotPresent(link);
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addDataScheme("wemix-wallet");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(link, filter);
        }
    }

    /**
     * Runs the main looper until done holds; other threads (HTTP) get time between the turns.
     */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    /**
     * The SDK's activity that host started for a wallet request, created and resumed, so that it
     * has opened the wallet's deep link.
     */
    public static ActivityController<WemixAuthManageActivity> walletRequest(Activity host) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(WemixAuthManageActivity.class, started[0]).setup();
    }

    /**
     * The user approves in the wallet, which sends its redirect back, as a browser or another app
     * does, to the activity that the manifest routes it to: the running WemixAuthManageActivity.
     */
    public static void approve(ActivityController<WemixAuthManageActivity> request, WemixWallet wallet) throws Exception {
        Intent deepLink = shadowOf(request.get()).getNextStartedActivity();
        Intent redirect = wallet.answer(deepLink).addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> routes = request.get().getPackageManager().queryIntentActivities(redirect, 0);
        if (routes.size() != 1 || !WemixAuthManageActivity.class.getName().equals(routes.get(0).activityInfo.name)) {
            fail("the wallet's redirect " + redirect.getData() + " reaches no WemixAuthManageActivity");
        }
        request.pause();
        request.newIntent(redirect);
        request.resume();
    }

    /**
     * The user comes back from the wallet without an answer.
     */
    public static void comeBack(ActivityController<WemixAuthManageActivity> request) {
        request.pause();
        request.resume();
    }
}
