/*
 * Robolectric tests that launch the app through AppRun with the local station server answering,
 * then press home-screen controls. They check the intents the app hands to other apps, the toasts
 * and dialogs, the service stop requests and the state of the radio's BASS channel. Each test
 * starts from a fresh launch in open(), and reset() clears the static state that outlives a test
 * in this JVM.
 */
package com.cynefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.VideoView;

import app.constant.Constant;
import app.radioservice.BassService;

import com.subhost.vhssound.R;
import com.un4seen.bass.BASS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Share, call, WhatsApp, TV and exit, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * JUnit builds a new test object for each test, so each test gets its own AppRun with empty
     * service and screen lists.
     */
    private final AppRun app = new AppRun();
    private Activity home;

    @Before
    public void open() throws Exception {
        AppRun.ensureStation();
        // launch() waits while SplashActivity is in front and returns the screen it opens, the
        // home screen.
        home = app.launch();
    }

    @After
    public void reset() throws Exception {
        // Frees BASS and clears the static chan, mediaPlayer and LocalBroadcastManager instance
        // that later tests would otherwise inherit.
        AppRun.reset();
    }

    private Intent latestOther() throws Exception {
        // follow() first moves anything the click asked of other apps into others; with none
        // recorded, the get below throws.
        app.follow();
        return app.others.get(app.others.size() - 1);
    }

    @Test
    public void shareSendsWhatIsPlaying() throws Exception {
        // The leading space is kept in the shared text, so "escutando " plus " Noite Clara" gives
        // the two spaces the assertion expects.
        Constant.ALBUM = " Noite Clara";
        home.findViewById(R.id.iv_share).performClick();
        Intent chooser = latestOther();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(" Eu estou escutando  Noite Clara na Radio"));
    }

    @Test
    public void callDialsTheStation() throws Exception {
        home.findViewById(R.id.iv_call).performClick();
        Intent call = latestOther();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes straight to the WhatsApp number as a tel: URI, with ACTION_CALL rather
        // than a dial screen.
        assertEquals(Uri.parse("tel:" + Constant.Whatsapp_NUMBER), call.getData());
    }

    /** Answers the contacts query with the display names given. */
    public static class Contacts extends ContentProvider {
        /**
         * Static, so a test can change the rows between clicks while Robolectric holds the
         * provider instance.
         */
        static String[] names = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {
                    ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.DISPLAY_NAME});
            for (String name : names) {
                cursor.addRow(new Object[] {"1", name});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void whatsappNeedsTheAppThenTheStationAmongTheContacts() throws Exception {
        home.findViewById(R.id.iv_whatsapp).performClick();
        // No com.whatsapp package is installed yet, so the first press only shows this toast.
        assertEquals("Voce deve ter o whatsapp instalado.", ShadowToast.getTextOfLatestToast());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        // Registering under the contacts authority routes the app's contacts query to the provider
        // above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Without "Rádio Name" among the contacts, the app asks to insert a contact with that name
        // and the number.
        Contacts.names = new String[] {"Maria"};
        home.findViewById(R.id.iv_whatsapp).performClick();
        Intent add = latestOther();
        assertEquals(ContactsContract.Intents.Insert.ACTION, add.getAction());
        assertEquals("Rádio Name", add.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals(Constant.Whatsapp_NUMBER, add.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // Once the name is present, the same press opens a smsto: chat aimed only at the WhatsApp
        // package.
        Contacts.names = new String[] {"Maria", "Rádio Name"};
        home.findViewById(R.id.iv_whatsapp).performClick();
        Intent chat = latestOther();
        assertEquals(Intent.ACTION_SENDTO, chat.getAction());
        assertEquals("com.whatsapp", chat.getPackage());
        assertEquals(Uri.parse("smsto:" + Constant.Whatsapp_NUMBER), chat.getData());
    }

    @Test
    public void tvStopsTheRadioAndPlaysTheTvStream() throws Exception {
        // Waits up to 5 s for the stream started at launch to be playing before pressing TV.
        AppRun.idleUntil(() -> BASS.BASS_ChannelIsActive(BassService.chan) == BASS.BASS_ACTIVE_PLAYING, 5000);
        home.findViewById(R.id.tv).performClick();
        // The click must leave the channel neither playing nor paused, so the radio is halted
        // before the TV screen opens.
        assertEquals(BASS.BASS_ACTIVE_STOPPED, BASS.BASS_ChannelIsActive(BassService.chan));
        // Read from the shadow before follow(), which would otherwise consume and act on this stop
        // request.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent()
                .getClassName().endsWith("BassService"));
        // follow() now opens the Tv screen the click asked for.
        Activity tv = app.follow();
        assertTrue(tv instanceof Tv);
        assertEquals(Constant.TV_URL, shadowOf((VideoView) tv.findViewById(R.id.videoView)).getVideoURIString());
    }

    @Test
    public void exitAsksFirstAndNoKeepsTheRadio() throws Exception {
        // Back opens a confirmation dialog instead of finishing the home screen.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // tv_no closes the dialog and leaves the screen open.
        dialog.findViewById(R.id.tv_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
        // fab7 opens the exit dialog as well.
        home.findViewById(R.id.fab7).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No stop of BassService was requested through all of this, so the radio keeps running.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
    }
}
