/*
 * Main menu. It picks the title and button images by the language code held in the string resource
 * idioma. The normal button opens the level list, and the other button shows an upgrade dialog
 * whose positive button opens a store listing through a market: URI. Both click handlers have the
 * public void name(View) form that Android uses for onClick attributes in layouts.
 */
package com.dorrinix.AnimeMusicQuizFree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class MenuPrincipal extends Activity
{
	 ImageView Titulo;
	 ImageView Normal;
	 ImageView Mas;	 
	 int limiteRondas=0;
	 String idioma=null;
	 int idImagenPrincipal=0;
	 int idBotonNormal=0;
	 int idBotonRondas=0;
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) 
     {
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.menuprincipal);		
		 idioma=getString(R.string.idioma);
		 Titulo=(ImageView)findViewById(R.id.imgTitulo);
		 Normal=(ImageView)findViewById(R.id.imgNormal);
		 Mas=(ImageView)findViewById(R.id.imgMas);
		
		 // The drawable is looked up by name at run time, for example code "es" gives
		 // titulofree_es. getIdentifier returns 0 when no drawable by that name exists.
		 idImagenPrincipal=getResources().getIdentifier("titulofree_"+idioma, "drawable", getPackageName());  
		 idBotonNormal=getResources().getIdentifier("btnnormal_"+idioma, "drawable", getPackageName());
		 idBotonRondas=getResources().getIdentifier("btnmas_"+idioma, "drawable", getPackageName());
		
		 Mas.setImageResource(idBotonRondas);
		 Normal.setImageResource(idBotonNormal);
		 Titulo.setImageResource(idImagenPrincipal);
     }
	 
	 public void onClickNormal(View button)
	 {		
		 Intent intent=new Intent();
	     intent.setClass(MenuPrincipal.this, ListaNiveles.class);
	     // The menu is not finished, so going back from the level list returns here.
	     startActivity(intent);
	 }
	 
	 public void onClickMas(View button)
	 {
		 crearDialogoActualizaPRO().show();
	 }
	 
	 /**
	  * Builds a new dialog on each call. It has the same content as the one PantallaJuego shows
	  * after its last level.
	  */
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
		 // The cancel listener does nothing of its own, since an AlertDialog button already
		 // dismisses the dialog when pressed.
		 builder.setNegativeButton(getString(R.string.cancelarDialogPRO), new DialogInterface.OnClickListener() 
		 { 
			 public void onClick(DialogInterface dialog,int which) 
			 {
			 }
		 });
		 return builder.create(); 
	 }
	 
	 
}
