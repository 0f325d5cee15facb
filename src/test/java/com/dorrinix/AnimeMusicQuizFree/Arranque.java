/*
 * Boots whichever activity the manifest's launch intent names, runs it through its full start-up,
 * and lets the main thread finish pending work. It then draws the window's root view into a
 * bitmap, writes the bitmap as a PNG under target and prints the file's absolute path. Native
 * graphics mode is what makes the drawing produce real pixels.
 */
package com.dorrinix.AnimeMusicQuizFree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as its users do, from the activity that the manifest names MAIN/LAUNCHER, and
 * saves a picture of its screen. Run with: mvn -q test -Dtest=Arranque
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque
{
	@Test
	public void arrancar() throws Exception
	{
		// Robolectric decodes no audio: the host tells the player each sound's length.
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		Context contexto=RuntimeEnvironment.getApplication();
		Intent lanzador=contexto.getPackageManager().getLaunchIntentForPackage(contexto.getPackageName());
		// The class is resolved from the intent by name, not hard-coded, so the test follows
		// whatever the manifest declares; asSubclass fails at once if that class is not an
		// Activity.
		Class<? extends Activity> clase=Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class);
		Activity actividad=Robolectric.buildActivity(clase, lanzador).setup().get();
		// Runs the tasks already due on the main thread so the views settle before the snapshot;
		// delayed tasks stay pending.
		shadowOf(Looper.getMainLooper()).idle();
		View pantalla=actividad.getWindow().getDecorView();
		// Width and height come from the layout that setup() performed; a zero size would make
		// createBitmap throw.
		Bitmap imagen=Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
		pantalla.draw(new Canvas(imagen));
		// The path is relative to the working directory, so the target folder must already exist
		// there.
		File archivo=new File("target/pantalla.png");
		try(FileOutputStream salida=new FileOutputStream(archivo))
		{
			imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
		System.out.println(archivo.getAbsolutePath());
	}
}
