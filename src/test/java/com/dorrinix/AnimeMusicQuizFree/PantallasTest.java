/*
 * Drives the app's activities under Robolectric along the path a user takes. Each helper builds on
 * the one before it: launch intent to menu, menu click to list, row click to game. Every next
 * activity is started from the intent the previous screen actually sent. Progress saved by the
 * game is read by the list through the same database within a test, so a test can solve a level
 * and then reopen the list.
 */
package com.dorrinix.AnimeMusicQuizFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.google.ads.AdListener;
import com.google.ads.AdView;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The app's screens, each reached as the app opens it: from the launcher, the menu and the list. */
@RunWith(RobolectricTestRunner.class)
public class PantallasTest
{
	/**
	 * The address the PRO dialog's positive button is expected to open with ACTION_VIEW.
	 */
	static final String TIENDA="market://details?id=com.example.animemusicquiz";

	/**
	 * Robolectric decodes no audio and fails to prepare a source that has no media info. Every
	 * source is therefore given a length of 30000 ms and no preparation delay, which the 31000 ms
	 * wait below relies on.
	 */
	@Before
	public void sonidos()
	{
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(30000, 0));
	}

	/**
	 * Asked from the package manager rather than built by hand, so the tests follow the manifest's
	 * MAIN/LAUNCHER entry.
	 */
	Intent lanzador()
	{
		Context contexto=RuntimeEnvironment.getApplication();
		return contexto.getPackageManager().getLaunchIntentForPackage(contexto.getPackageName());
	}

	MenuPrincipal menu()
	{
		return Robolectric.buildActivity(MenuPrincipal.class, lanzador()).setup().get();
	}

	/**
	 * Clicks the menu's Normal image and builds the list from the intent the menu started, so the
	 * list gets exactly the extras the app sends.
	 */
	ListaNiveles lista()
	{
		MenuPrincipal menu=menu();
		menu.findViewById(R.id.imgNormal).performClick();
		return Robolectric.buildActivity(ListaNiveles.class, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	/**
	 * The row is clicked with no view, and its position and id both equal fila.
	 * getNextStartedActivity removes the intent it returns, so a second call gives the next one or
	 * null.
	 */
	Intent elegir(ListaNiveles lista, int fila)
	{
		((ListView)lista.findViewById(R.id.listView1)).performItemClick(null, fila, fila);
		return shadowOf(lista).getNextStartedActivity();
	}

	ActivityController<PantallaJuego> juego(int fila)
	{
		return Robolectric.buildActivity(PantallaJuego.class, elegir(lista(), fila)).setup();
	}

	/**
	 * Row fila holds level fila+1, so fila 2 types "Serie 3". Per the tests below, setting the
	 * text alone is enough to solve and save the level.
	 */
	void resolver(int fila)
	{
		juego(fila).get().respuesta.setText("Serie "+(fila+1));
	}

	/**
	 * Gives the resource id the ImageView's drawable was created from, so it only works for images
	 * set from a resource.
	 */
	static int imagen(View vista)
	{
		return shadowOf(((ImageView)vista).getDrawable()).getCreatedFromResId();
	}

	static String texto(View vista)
	{
		return ((TextView)vista).getText().toString();
	}

	/**
	 * Advances the main looper's clock and runs every task due by then; esperar(0) runs only what
	 * is already queued.
	 */
	static void esperar(long milisegundos)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milisegundos));
	}

	/**
	 * The legacy typeface shadow records the asset path as the family name, so the test compares
	 * against the asset path.
	 */
	static String fuente(TextView vista)
	{
		return ((ShadowLegacyTypeface)shadowOf(vista.getTypeface())).getFontDescription().getFamilyName();
	}

	@Test
	public void elLanzadorAbreElMenuSinTituloConSusImagenes()
	{
		assertEquals(MenuPrincipal.class.getName(), lanzador().getComponent().getClassName());
		MenuPrincipal menu=menu();
		assertNull(menu.getActionBar());
		assertEquals(R.drawable.titulofree_es, imagen(menu.findViewById(R.id.imgTitulo)));
		assertEquals(R.drawable.btnnormal_es, imagen(menu.findViewById(R.id.imgNormal)));
		assertEquals(R.drawable.btnmas_es, imagen(menu.findViewById(R.id.imgMas)));
	}

	@Test
	public void normalAbreLaListaDeNiveles()
	{
		MenuPrincipal menu=menu();
		menu.findViewById(R.id.imgNormal).performClick();
		assertEquals(ListaNiveles.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The dialog buttons post their handling to the main looper, so esperar(0) is what lets the
	 * click start the store intent or close the dialog. The second round uses the negative button,
	 * which must start nothing.
	 */
	@Test
	public void masMuestraElDialogoPROQueLlevaALaTiendaOSeCierra()
	{
		MenuPrincipal menu=menu();
		menu.findViewById(R.id.imgMas).performClick();
		AlertDialog dialogo=ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.tituloDialogPRO), shadowOf(dialogo).getTitle().toString());
		assertEquals(menu.getString(R.string.contenidoDialogPRO), shadowOf(dialogo).getMessage().toString());
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(0);
		Intent tienda=shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tienda.getAction());
		assertEquals(TIENDA, tienda.getDataString());

		menu.findViewById(R.id.imgMas).performClick();
		dialogo=ShadowAlertDialog.getLatestAlertDialog();
		dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		esperar(0);
		assertFalse(dialogo.isShowing());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	/**
	 * Row labels are position+1, so position 64 reads "Nivel 65". With an empty table every row
	 * shows a cross and the counter is 0.
	 */
	@Test
	public void laListaMuestra65NivelesConCruzYElContador()
	{
		ListaNiveles lista=lista();
		ListView filas=lista.findViewById(R.id.listView1);
		assertEquals(65, filas.getAdapter().getCount());
		View primera=filas.getAdapter().getView(0, null, filas);
		View ultima=filas.getAdapter().getView(64, null, filas);
		assertEquals("Nivel 1", texto(primera.findViewById(R.id.txtNivel)));
		assertEquals("Nivel 65", texto(ultima.findViewById(R.id.txtNivel)));
		assertEquals("fonts/Smilecomix.ttf", fuente((TextView)ultima.findViewById(R.id.txtNivel)));
		assertEquals(R.drawable.cruz, imagen(ultima.findViewById(R.id.imgResuelto)));
		assertEquals("Superados: 0 / 65", texto(lista.findViewById(R.id.txtContador)));
	}

	/**
	 * The test expects the list to read this same file, name and version, and onCreate makes the
	 * table. Of the four rows, only levels 3 and 64 count, giving 2: level 65 lies past the last
	 * position, 64, and level 7 has superado 0, so position 7 keeps its cross.
	 */
	@Test
	public void elContadorYLasMarcasLeenSoloNivelesSuperadosDeLaTabla()
	{
		SQLiteDatabase db=new DBSQLite(RuntimeEnvironment.getApplication(), "DBAnimeMusicQuizFree", null, 1).getWritableDatabase();
		for(int[] fila : new int[][]{{3, 1}, {64, 1}, {65, 1}, {7, 0}})
		{
			db.execSQL("INSERT INTO NORMAL (nivel, superado) VALUES (?, ?)", new Object[]{fila[0], fila[1]});
		}
		db.close();
		ListaNiveles lista=lista();
		ListView filas=lista.findViewById(R.id.listView1);
		assertEquals("Superados: 2 / 65", texto(lista.findViewById(R.id.txtContador)));
		assertEquals(R.drawable.tick, imagen(filas.getAdapter().getView(3, null, filas).findViewById(R.id.imgResuelto)));
		assertEquals(R.drawable.cruz, imagen(filas.getAdapter().getView(7, null, filas).findViewById(R.id.imgResuelto)));
	}

	/**
	 * The extra carries the row's position, not the label, so row 2 opens level 2. The list
	 * finishes itself, so back does not return to it.
	 */
	@Test
	public void elegirUnaFilaAbreSuNivelYCierraLaLista()
	{
		ListaNiveles lista=lista();
		Intent intent=elegir(lista, 2);
		assertEquals(PantallaJuego.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("Nivel", -1));
		assertEquals(0, intent.getIntExtra("Superado", -1));
		assertTrue(lista.isFinishing());
	}

	/**
	 * Level index 3 shows "Nivel 4" and loads op3. The third click starts playback, and waiting
	 * 31000 ms, past the 30000 ms length, lets it complete, which puts the play icon back.
	 */
	@Test
	public void elBotonReproduceYPausaLaAperturaDelNivel()
	{
		PantallaJuego juego=juego(3).get();
		assertEquals("Nivel 4", texto(juego.findViewById(R.id.txtNivel)));
		assertEquals(R.raw.op3, shadowOf(juego.mp).getSourceResId());
		assertEquals(R.raw.tuturu, shadowOf(juego.acierto).getSourceResId());
		View boton=juego.findViewById(R.id.btnReproducir);
		boton.performClick();
		assertTrue(juego.mp.isPlaying());
		assertEquals(R.drawable.pause, imagen(boton));
		boton.performClick();
		assertFalse(juego.mp.isPlaying());
		assertEquals(R.drawable.play, imagen(boton));
		boton.performClick();
		esperar(31000);
		assertFalse(juego.mp.isPlaying());
		assertEquals(R.drawable.play, imagen(boton));
	}

	/**
	 * Upper-case input still solves. Solving recolours the answer, turns off its focus, hides the
	 * keyboard opened just before, plays the success sound and stores 1 for level 0.
	 */
	@Test
	public void elTituloEnOtraCajaResuelveYGuardaElNivel()
	{
		PantallaJuego juego=juego(0).get();
		EditText respuesta=juego.respuesta;
		InputMethodManager teclado=(InputMethodManager)juego.getSystemService(Context.INPUT_METHOD_SERVICE);
		teclado.showSoftInput(respuesta, 0);
		respuesta.setText("SERIE 1");
		TextView correcto=juego.findViewById(R.id.txtCorrecto);
		assertEquals(juego.getString(R.string.resuelto), texto(correcto));
		assertEquals(Color.GREEN, correcto.getCurrentTextColor());
		assertEquals(R.drawable.anime_resuelto, imagen(juego.findViewById(R.id.imgPoster)));
		assertEquals(PantallaJuego.VERDEOSCURO, respuesta.getCurrentTextColor());
		assertFalse(respuesta.isFocusable());
		assertFalse(shadowOf(teclado).isSoftInputVisible());
		assertTrue(juego.acierto.isPlaying());
		assertEquals(1, juego.leerNivel(0));
	}

	@Test
	public void laAlternativaEnOtraCajaTambienResuelve()
	{
		PantallaJuego juego=juego(0).get();
		juego.respuesta.setText("aLTERNATIVA 1");
		assertEquals(juego.getString(R.string.resuelto), texto(juego.findViewById(R.id.txtCorrecto)));
		assertEquals(1, juego.leerNivel(0));
	}

	/**
	 * Pins the boundaries of a near miss on "Serie 1". A three-letter prefix is red and a
	 * four-letter one yellow. Two extra letters stay yellow and three turn red, and empty input is
	 * red. None of these cases may solve or save. The input goes along as the assertion message to
	 * name the failing case.
	 */
	@Test
	public void casiAciertoEnAmarilloHastaSusLimitesYVacioEnRojo()
	{
		PantallaJuego juego=juego(0).get();
		EditText respuesta=juego.respuesta;
		String[][] casos={{"ser", "rojo"}, {"seri", "amarillo"}, {"serie 1xx", "amarillo"},
			{"serie 1xxx", "rojo"}, {"alternat", "amarillo"}, {"alternativa 1xxx", "rojo"}, {"", "rojo"}};
		for(String[] caso : casos)
		{
			respuesta.setText(caso[0]);
			int color=caso[1].equals("rojo") ? Color.RED : PantallaJuego.AMARILLOOSCURO;
			assertEquals(caso[0], color, respuesta.getCurrentTextColor());
		}
		assertEquals("", texto(juego.findViewById(R.id.txtCorrecto)));
		assertEquals(0, juego.leerNivel(0));
	}

	/**
	 * Only create() runs here, so the solved text and message must already be set by onCreate from
	 * the Superado extra, without playing the success sound.
	 */
	@Test
	public void unNivelResueltoSeReabreResueltoSinSonido()
	{
		resolver(0);
		Intent intent=elegir(lista(), 0);
		assertEquals(1, intent.getIntExtra("Superado", -1));
		PantallaJuego juego=Robolectric.buildActivity(PantallaJuego.class, intent).create().get();
		assertEquals("Serie 1", texto(juego.respuesta));
		assertEquals(juego.getString(R.string.resuelto), texto(juego.findViewById(R.id.txtCorrecto)));
		assertFalse(juego.acierto.isPlaying());
	}

	/**
	 * Levels 0 and 2 are solved, so both arrows beside level 1 are green. The arrows stay hidden
	 * at first and appear once 1500 ms have passed. Each juego() call builds a new menu and list,
	 * but the progress saved by resolver persists.
	 */
	@Test
	public void lasFlechasAparecenVerdesJuntoANivelesResueltosYCambianDeNivel()
	{
		resolver(0);
		resolver(2);
		PantallaJuego juego=juego(1).get();
		View flechas=juego.findViewById(R.id.layFlechas);
		assertEquals(View.INVISIBLE, flechas.getVisibility());
		esperar(1500);
		assertEquals(View.VISIBLE, flechas.getVisibility());
		assertEquals(R.drawable.flecha_anterior_verde, imagen(juego.findViewById(R.id.imgAnterior)));
		assertEquals(R.drawable.flecha_siguiente_verde, imagen(juego.findViewById(R.id.imgSiguiente)));

		juego.findViewById(R.id.imgSiguiente).performClick();
		Intent siguiente=shadowOf(juego).getNextStartedActivity();
		assertEquals(2, siguiente.getIntExtra("Nivel", -1));
		assertEquals(1, siguiente.getIntExtra("Superado", -1));
		assertTrue(juego.isFinishing());

		juego=juego(1).get();
		juego.findViewById(R.id.imgAnterior).performClick();
		Intent anterior=shadowOf(juego).getNextStartedActivity();
		assertEquals(0, anterior.getIntExtra("Nivel", -1));
		assertEquals(1, anterior.getIntExtra("Superado", -1));
	}

	/**
	 * Level 1 is unsolved, so level 0's next arrow is red, and level 0 has no back arrow. On the
	 * last level, 64, next shows the PRO dialog and starts no activity.
	 */
	@Test
	public void elPrimerNivelNoTieneFlechaAtrasYElUltimoMuestraElDialogoPRO()
	{
		PantallaJuego primero=juego(0).get();
		assertEquals(View.INVISIBLE, primero.findViewById(R.id.imgAnterior).getVisibility());
		assertEquals(R.drawable.flecha_siguiente_roja, imagen(primero.findViewById(R.id.imgSiguiente)));
		PantallaJuego ultimo=juego(64).get();
		ultimo.findViewById(R.id.imgSiguiente).performClick();
		AlertDialog dialogo=ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialogo.isShowing());
		assertEquals(ultimo.getString(R.string.tituloDialogPRO), shadowOf(dialogo).getTitle().toString());
		assertNull(shadowOf(ultimo).getNextStartedActivity());
	}

	/**
	 * Both players must exist after create() alone and survive start and resume unchanged. pause
	 * and stop release them (state END), null the fields and reset the button to play; restart and
	 * resume build new ones.
	 */
	@Test
	public void salirLiberaLosReproductoresYVolverLosRehace()
	{
		ActivityController<PantallaJuego> controlador=Robolectric.buildActivity(PantallaJuego.class, elegir(lista(), 0)).create();
		PantallaJuego juego=controlador.get();
		MediaPlayer apertura=juego.mp;
		MediaPlayer exito=juego.acierto;
		controlador.start().resume();
		assertSame(apertura, juego.mp);
		assertSame(exito, juego.acierto);
		juego.findViewById(R.id.btnReproducir).performClick();
		controlador.pause().stop();
		assertNull(juego.mp);
		assertNull(juego.acierto);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(apertura).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(exito).getState());
		assertEquals(R.drawable.play, imagen(juego.findViewById(R.id.btnReproducir)));
		controlador.restart().resume();
		assertNotNull(juego.mp);
		assertNotNull(juego.acierto);
	}

	/**
	 * The AdView here only stores its listener and never calls it, so the test reads the private
	 * field and triggers the dismissal itself. Pausing first releases the players, which is why a
	 * different, non-null mp afterwards shows they were rebuilt.
	 */
	@Test
	public void alCerrarElAnuncioSeQuitaSuVistaYSeRehacenLosReproductores() throws Exception
	{
		ActivityController<PantallaJuego> controlador=juego(0);
		PantallaJuego juego=controlador.get();
		LinearLayout anuncio=juego.findViewById(R.id.ad_layout);
		AdView adView=juego.findViewById(R.id.adView);
		assertSame(anuncio, adView.getParent());
		MediaPlayer apertura=juego.mp;
		controlador.pause();
		Field escucha=AdView.class.getDeclaredField("adListener");
		escucha.setAccessible(true);
		((AdListener)escucha.get(adView)).onDismissScreen(adView);
		assertEquals(-1, anuncio.indexOfChild(adView));
		assertNotSame(apertura, juego.mp);
		assertNotNull(juego.mp);
		assertNotNull(juego.acierto);
	}

	/**
	 * The level solved in the game must show a tick at the same position and raise the counter to
	 * 1.
	 */
	@Test
	public void unNivelResueltoEnElJuegoSaleMarcadoYContadoEnLaLista()
	{
		resolver(2);
		ListaNiveles lista=lista();
		ListView filas=lista.findViewById(R.id.listView1);
		assertEquals("Superados: 1 / 65", texto(lista.findViewById(R.id.txtContador)));
		assertEquals(R.drawable.tick, imagen(filas.getAdapter().getView(2, null, filas).findViewById(R.id.imgResuelto)));
	}
}
