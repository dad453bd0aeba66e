/*
 * Checks the about page: a first visit downloads the advert, records its file name in SQLite and
 * shows it; an unchanged version skips the download; a task finished after leaving still stores
 * it; offline the stored file is shown.
 */
package fr.miriza.miriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;

import java.io.File;

public class AproposTest extends MirizaTestSupport {

    /**
     * Fails the test with a ClassCastException if the image view holds no bitmap.
     */
    private Bitmap advert() {
        return ((BitmapDrawable) ((ImageView) view(R.id.imageViewPublicite)).getDrawable()).getBitmap();
    }

    @Test
    public void aboutStoresTheAdvertAndShowsItsPicture() throws Exception {
        // Removing the saved picture first means the visit must fetch it again.
        new File("/data/data/fr.miriza.miriza/images/publicite.png").delete();
        select(R.id.nav_view, R.id.navigation_apropos);
        assertEquals("publicite.png", database().getPublicite().getPicturePublicite());
        // 160 by 80 are the served picture's dimensions, so the shown bitmap is the downloaded
        // one.
        assertEquals(160, advert().getWidth());
        assertEquals(80, advert().getHeight());
    }

    @Test
    public void unchangedVersionDoesNotDownloadTheAdvertAgain() throws Exception {
        select(R.id.nav_view, R.id.navigation_apropos);
        database().deleteAllPublicite();
        select(R.id.nav_view, R.id.navigation_actualites);
        select(R.id.nav_view, R.id.navigation_apropos);
        // A null file name proves the second visit neither fetched nor stored the advert again.
        assertNull(database().getPublicite().getPicturePublicite());
    }

    @Test
    public void leavingTheAboutPageDuringItsTaskStillStoresTheAdvert() throws Exception {
        holdTasks();
        select(R.id.nav_view, R.id.navigation_apropos);
        select(R.id.nav_view, R.id.navigation_actualites);
        runHeldTasks();
        assertEquals("publicite.png", database().getPublicite().getPicturePublicite());
    }

    @Test
    public void offlineAboutShowsTheStoredAdvert() throws Exception {
        select(R.id.nav_view, R.id.navigation_apropos);
        server.stop();
        offline();
        select(R.id.nav_view, R.id.navigation_actualites);
        select(R.id.nav_view, R.id.navigation_apropos);
        assertEquals(160, advert().getWidth());
        // One pixel is compared too, so a blank bitmap of the right size cannot pass.
        assertEquals(0xFFFB8C00, advert().getPixel(10, 10));
    }
}
