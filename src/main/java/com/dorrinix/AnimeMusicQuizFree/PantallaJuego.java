/*
 * Runs one quiz level. It plays the raw sound op<nivel> and, after every edit, checks the typed
 * answer case-insensitively against the level's opening<i> and alternativa<i> strings. An exact
 * match marks the level solved, locks the input and, unless the level was already solved, plays
 * the tuturu sound and inserts a NORMAL row. Close answers turn yellow and others turn red. The
 * arrow buttons start this same activity for the neighbouring level with its stored state and
 * finish the current one, and the last level shows an upgrade dialog instead. The two MediaPlayer
 * fields are released and set to null in onPause and onStop, then rebuilt in onResume and when an
 * ad screen is dismissed.
 */
package com.dorrinix.AnimeMusicQuizFree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class PantallaJuego extends Activity implements AdListener
{
	/**
	 * ListaNiveles takes its NUMSERIES from here. The last playable level is NUMSERIES-1.
	 */
	static final int NUMSERIES=65;
	/**
	 * A 0-based level index taken from the "Nivel" extra. It selects the sound name and the answer
	 * strings.
	 */
	int nivel=0;
	/**
	 * Holds the "Superado" extra from the caller, 1 when the level was already solved. Saving an
	 * answer does not change this field.
	 */
	int superado=0;
	int totalSuperados=0;
	ImageView imagenPoster;
	TextView textoNivel;
	TextView correcto;
	EditText respuesta;
	MediaPlayer mp;
	MediaPlayer acierto;
	ImageView imagenBoton;
	String nombreSonido=null;
	/**
	 * Both arrays are filled in onCreate for every level, although only index nivel is read.
	 */
	String series[]=new String[NUMSERIES];
	String alternativas[]=new String[NUMSERIES];
	int posters[]=new int[NUMSERIES];
	int recurso=0;
	int recursoAcierto=0;
	int botonPulsado=0;
	LinearLayout layoutFlechas;
	AdView adView;
	/**
	 * ARGB values: dark green for a solved answer and gold for a close one.
	 */
	static final int VERDEOSCURO=0xFF009900;
	static final int AMARILLOOSCURO=0xFFFFD700;
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState) 
	 {
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.pantallamusica);
		 Bundle bundle=getIntent().getExtras();
		 // Bundle.getInt returns 0 for a missing key. Every caller in this code puts both extras.
		 nivel=bundle.getInt("Nivel");
		 superado=bundle.getInt("Superado");
		 nombreSonido="op"+nivel;
		 for(int i=0;i<NUMSERIES;i++)
		 {
			 String nombreSerie="opening"+i;
			 String nombreAlternativa="alternativa"+i;
			 // getIdentifier returns 0 for a missing name, and getString(0) throws
			 // Resources.NotFoundException. So each index from 0 to NUMSERIES-1 needs both string
			 // resources.
			 int idSerie=getResources().getIdentifier(nombreSerie, "string", getPackageName());
			 int idAlternativa=getResources().getIdentifier(nombreAlternativa, "string", getPackageName());
			 series[i]=getString(idSerie);
			 alternativas[i]=getString(idAlternativa);
		 }
		 	
		 	recurso=getResources().getIdentifier(nombreSonido, "raw", getPackageName());
		 	mp=MediaPlayer.create(this, recurso);	 
			recursoAcierto=getResources().getIdentifier("tuturu", "raw", getPackageName());
		 	acierto=MediaPlayer.create(this, recursoAcierto);
		 	mp.setOnCompletionListener(new OnCompletionListener() 
		 	{
		 		@Override
		 		public void onCompletion(MediaPlayer mp) 
		 		{
		 			   // imagenBoton is only assigned further down. This listener runs only after
		 			   // playback ends, and playback can only start from onClickReproducir once
		 			   // onCreate has finished.
		 			   imagenBoton.setImageResource(R.drawable.play);
		 		}
		 	});		
		 	
		 	 ImageView imagenAnterior=(ImageView)findViewById(R.id.imgAnterior);		 	 
			 // Level 0 has no previous level, so its arrow is hidden. The lookup below still runs,
			 // with -1.
			 if(nivel==0)
			 {
				 imagenAnterior.setVisibility(View.INVISIBLE);
			 }
			 // Each arrow is green when the neighbouring level has a stored value of 1 and red
			 // otherwise. On the last level, nivel+1 equals NUMSERIES.
			 if(leerNivel(nivel-1)==1) 
	    	 {
	    		 imagenAnterior.setImageResource(R.drawable.flecha_anterior_verde);
	    	 }
	    	 else
	    	 {
	    		 imagenAnterior.setImageResource(R.drawable.flecha_anterior_roja);
	    	 }
		 	ImageView imagenSiguiente=(ImageView)findViewById(R.id.imgSiguiente);
		 	if(leerNivel(nivel+1)==1) 
	    	{
	    		imagenSiguiente.setImageResource(R.drawable.flecha_siguiente_verde);
	    	}
	    	else
	    	{
	    		imagenSiguiente.setImageResource(R.drawable.flecha_siguiente_roja);
	    	}
		 	adView = (AdView)findViewById(R.id.adView);
		 	adView.setAdListener(this);		 
		 	layoutFlechas=(LinearLayout)findViewById(R.id.layFlechas);
		 	imagenBoton=(ImageView)findViewById(R.id.btnReproducir);
		 	imagenPoster=(ImageView)findViewById(R.id.imgPoster);
		 	respuesta=(EditText)findViewById(R.id.txtRespuesta);			
		 	respuesta.setSingleLine(true);
		 	textoNivel=(TextView)findViewById(R.id.txtNivel);
		 	correcto=(TextView)findViewById(R.id.txtCorrecto);
		 	correcto.setTextColor(Color.RED);
		 	textoNivel.setText(getString(R.string.nivel)+" "+(nivel+1));
		 	respuesta.addTextChangedListener(new TextWatcher() 
		 	{
		 		public void afterTextChanged(Editable s)
		 		{			 			
		 			if(s.toString().toLowerCase().equals(series[nivel].toLowerCase())||s.toString().toLowerCase().equals(alternativas[nivel].toLowerCase()))
		 			{	
		 					// The chime plays only on the first solve, not when a solved level is
		 					// opened again.
		 					if(superado!=1)
		 					{
		 						acierto.start();
		 					}
		 					correcto.setText(getString(R.string.resuelto));
			 				correcto.setTextColor(Color.GREEN);
			 				imagenPoster.setImageResource(R.drawable.anime_resuelto);
			 				respuesta.setTextColor(VERDEOSCURO);
			 				// Once the field is no longer focusable the user cannot type into it,
			 				// so the watcher is not fired again by new input.
			 				respuesta.setFocusable(false);			
	    	    			InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    	    			imm.hideSoftInputFromWindow(respuesta.getWindowToken(), 0);
   	    	                if(superado!=1)
   	    	                {
   	    	                	guardarDatos();
   	    	                }
		 			}
		 			else 
		 			{	
		 				// Near-match check: counts the characters that are equal at the same index
		 				// from the start, up to the length of the shorter string. An inserted or
		 				// missing letter early in the text shifts every later letter out of place.
		 				int coincidenciaOrig=0; 
		 				int coincidenciaAlter=0;		 				
		 				int longitud1;
		 				int longitud2;
		 				String respText=s.toString().toLowerCase();
		 				String respOrig=series[nivel].toLowerCase();
		 				String respAlter=alternativas[nivel].toLowerCase();
		 				int longText=respText.length();		 				
		 				int longOrig=respOrig.length();	
		 				int longAlter=respAlter.length();		 				 
		 				char letText[]=respText.toCharArray();		 				
		 				char letOrig[]=respOrig.toCharArray();	
		 				char letAlter[]=respAlter.toCharArray();
		 				if(longText<=longOrig)
		 				{
		 					longitud1=longText;
		 				}
		 				else
		 				{
		 					longitud1=longOrig;
		 				}
		 				if(longText<=longAlter)
		 				{
		 					longitud2=longText;
		 				}
		 				else
		 				{
		 					longitud2=longAlter;
		 				}
		 				for(int i=0;i<longitud1;i++)
		 				{
		 					if(letText[i]==letOrig[i])
		 					{
		 						coincidenciaOrig++;
		 					}
		 				}	
		 				for(int i=0;i<longitud2;i++)
		 				{
		 					if(letText[i]==letAlter[i])
		 					{
		 						coincidenciaAlter++;
		 					}
		 				}
		 				// Integer math: a 6-letter answer needs 6*2/3 = 4 matches. Six letters
		 				// with one wrong give 5 matches and a length of 6 ≤ 8, so the text turns
		 				// yellow. The first 3 letters alone give 3 < 4, so it turns red. Text more
		 				// than 2 characters longer than the answer is never yellow. The
		 				// alternative answer is tested only when the main one fails.
		 				if((coincidenciaOrig>=(longOrig*2/3))&&(longText<=(longOrig+2)))
		 				{
		 					respuesta.setTextColor(AMARILLOOSCURO);
		 				}
		 				else if((coincidenciaAlter>=(longAlter*2/3))&&(longText<=(longAlter+2)))
	 					{
		 						respuesta.setTextColor(AMARILLOOSCURO);
	 					}	
	 					else
		 				{
		 					respuesta.setTextColor(Color.RED);
		 				}
		 			}
		 		}
		 	   	 
		 		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		 		{
		 		}

		 		public void onTextChanged(CharSequence s, int start, int before, int count)
		 		{
		 		}
		 	});
		 	// A solved level opens with the answer already filled in. That triggers the watcher,
		 	// which shows the level solved again without saving it twice.
		 	if(superado==1) 
		 	{
		 		respuesta.setText(series[nivel]);		 		
		 	}	
		 	Typeface mFont = Typeface.createFromAsset(getAssets(), "fonts/Smilecomix.ttf"); //importa la nueva fuente
		 	textoNivel.setTypeface(mFont);
		 	correcto.setTypeface(mFont);
		 	respuesta.setTypeface(mFont);
		 	layoutFlechas.setVisibility(View.INVISIBLE);
		 	// The arrows stay hidden for the first 1500 ms. The Handler is created on the main
		 	// thread, so the Runnable also runs there.
		 	Handler handler = new Handler();		
		 	handler.postDelayed(new Runnable(){	
		 		public void run(){		
				    layoutFlechas.setVisibility(View.VISIBLE); 				
				}	
			},1500);	
	 }
		
	 public void onClickSiguiente(View button)
	 {
		 layoutFlechas.setClickable(false);
		 // With NUMSERIES 65 the last index is 64, and moving forward from it shows the upgrade
		 // dialog.
		 if(nivel==(NUMSERIES-1))
		 {
			 crearDialogoActualizaPRO().show();
		 }
		 else
		 {
			 Intent intent=new Intent();
			 intent.setClass(this, PantallaJuego.class);
			 // This local hides the field. It reads the next level's stored state so that the new
			 // screen knows whether to open already solved.
			 int superado=leerNivel(nivel+1);
			 intent.putExtra("Nivel", nivel+1);
			 intent.putExtra("Superado", superado);
			 finish();
			 startActivity(intent);	
		 }
	 }
	 
	 private Dialog crearDialogoActualizaPRO()
	 {
		 AlertDialog.Builder builder=new AlertDialog.Builder(this);
		 builder.setTitle(getString(R.string.tituloDialogPRO));
		 builder.setMessage(getString(R.string.contenidoDialogPRO));
		 builder.setPositiveButton(getString(R.string.cambiarDialogPRO),new DialogInterface.OnClickListener() 
		 { 
			 public void onClick(DialogInterface dialog,int which)
			 { 
				 Intent i = new Intent(Intent.ACTION_VIEW);
				 i.setData(Uri.parse("market://details?id="+"com.example.animemusicquiz"));
				 startActivity(i);
			 }
		 });
		 builder.setNegativeButton(getString(R.string.cancelarDialogPRO), new DialogInterface.OnClickListener() 
		 { 
			 public void onClick(DialogInterface dialog,int which) 
			 {
			 }
		 });
		 return builder.create(); 
	 }
	 
	 public void onClickAnterior(View button)
	 {
		layoutFlechas.setClickable(false);
		Intent intent=new Intent();
		intent.setClass(this, PantallaJuego.class);
		int superado=leerNivel(nivel-1);
		intent.putExtra("Nivel", nivel-1);
		intent.putExtra("Superado", superado);
		startActivity(intent);	
		finish();
	 }
	 
	 /**
	  * The same query as in ListaNiveles, but with a new helper on each call. It returns 0 when no
	  * row matches, which covers -1 and NUMSERIES.
	  */
	 public int leerNivel(int nivel)
	 {
		int superado=0;
		DBSQLite basededatos=new DBSQLite(this,"DBAnimeMusicQuizFree", null, 1);
		SQLiteDatabase db=basededatos.getReadableDatabase();
		String campos[]={"nivel","superado"};
		String argumentos[]={Integer.toString(nivel)};
		Cursor c=db.query("NORMAL", campos, "nivel=?", argumentos,null,null,null);
		if(c.moveToFirst())
		{
			superado=c.getInt(1);
		}		
		c.close();
		db.close();
		return superado;
	 }
		
	 public void guardarDatos()
	 {			
	 	DBSQLite basededatos=new DBSQLite(PantallaJuego.this,"DBAnimeMusicQuizFree", null, 1);
	 	SQLiteDatabase db=basededatos.getWritableDatabase(); 
	 	if(db!=null)
	 	{
	 		// nivel is an int, so only digits are concatenated into the SQL. Each call inserts a
	 		// new row without checking for one that already exists, and the readers use the first
	 		// match.
	 		String cadena="INSERT INTO NORMAL (nivel, superado) VALUES ("+nivel+", 1)";
	 		db.execSQL(cadena);    	    		  
	 	}
	 	db.close();
	 }
	 
	 public void onClickReproducir(View ver)
	 {		
		 // Toggles playback, and the button image shows the action the next tap will take.
		 if(mp.isPlaying())
		 {
			 mp.pause();
			 imagenBoton.setImageResource(R.drawable.play);
		 }
		 else
		 {
			 mp.start();
			 imagenBoton.setImageResource(R.drawable.pause);
		 }
	 }
	
	 /**
	  * Android calls onPause before onStop, so by this point mp is normally null already and this
	  * block is skipped.
	  */
	 protected void onStop()
	 {
		 super.onStop();

		 if (mp!=null)
		 {
			 if(mp.isPlaying())
			 {
				 mp.stop();
				 imagenBoton.setImageResource(R.drawable.play);
			 }
			 mp.release();
			 mp=null;			
			 if (acierto!=null)
			 {
				 if(acierto.isPlaying())
				 {
					 acierto.stop();
				 }			
				 acierto.release();
				 acierto=null;
			 }
		 }
	 } 

	 protected void onPause()
     { 
		 super.onPause(); 

		 if (mp!=null)
		 {
			 if(mp.isPlaying())
			 {
				 mp.stop();
				 imagenBoton.setImageResource(R.drawable.play);
			 }
			 // Releasing the player and setting it to null is what makes onResume and
			 // onDismissScreen create a new one.
			 mp.release();
			 mp=null;			
			 if (acierto!=null)
			 {
				 if(acierto.isPlaying())
				 {
					 acierto.stop();
				 }			
				 acierto.release();
				 acierto=null;
			 }
		 }
     } 
	 
	 /**
	  * The players are rebuilt from the stored resource ids where onPause released them.
	  */
	 protected void onResume()
     { 
		 super.onResume(); 
		 
		 // Rebuilt from the resource ids saved in onCreate. The completion listener must be set
		 // again because it belonged to the released player.
		 if(mp==null)
		 mp=MediaPlayer.create(this, recurso);	 
		 if(acierto==null)
		 acierto=MediaPlayer.create(this, recursoAcierto);
		 if(mp!=null) 
		 mp.setOnCompletionListener(new OnCompletionListener() 
		 {
		 		@Override
		 		public void onCompletion(MediaPlayer mp) 
		 		{
		 			   imagenBoton.setImageResource(R.drawable.play);
		 		}
		 });	
     }
	 
	 protected void onDestroy()
	 { 
		 super.onDestroy(); 
		 System.gc();
	 }

	@Override
	public void onDismissScreen(Ad ad) 
	{
		//Ad boton cerrado. Reiniciar musica.
		adView.stopLoading();
		// Removes the ad view from ad_layout once its full screen has been closed, so it is not
		// shown again in this activity.
		LinearLayout linLay = (LinearLayout) findViewById( R.id.ad_layout );	
		linLay.removeView( adView );
		// New players are created where the old ones were released when the ad covered the
		// screen.
		if(mp==null)
		mp=MediaPlayer.create(this, recurso);	 
		if(acierto==null)
		acierto=MediaPlayer.create(this, recursoAcierto);
		mp.setOnCompletionListener(new OnCompletionListener() 
		 {
		 		@Override
		 		public void onCompletion(MediaPlayer mp) 
		 		{
		 			   imagenBoton.setImageResource(R.drawable.play);
		 		}
		 });	    
	}

	/**
	 * This and the callbacks below do nothing. They are present because AdListener declares them.
	 */
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) 
	{
	}

	@Override
	public void onLeaveApplication(Ad ad) 
	{
	}

	@Override
	public void onPresentScreen(Ad ad) 
	{
	}

	@Override
	public void onReceiveAd(Ad ad) {
	}
}
