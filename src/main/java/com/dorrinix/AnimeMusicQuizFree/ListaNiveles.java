/*
 * Shows the list of NUMSERIES levels, each marked with a tick or a cross from the superado value
 * stored for it in the NORMAL table, plus a count of solved levels. Tapping a row looks up that
 * level's stored value and passes the level index and that value to PantallaJuego as the extras
 * "Nivel" and "Superado", then finishes this screen. The adapter and the activity share one
 * DBSQLite helper. leerNivel and contarSuperados each open and close a readable database on every
 * call, so getView queries the database once for each row it draws.
 */
package com.dorrinix.AnimeMusicQuizFree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class ListaNiveles extends Activity
{
	 /**
	  * Built in a field initializer with this as context. The name and version match those in
	  * PantallaJuego, so both screens read the same NORMAL table.
	  */
	 DBSQLite basededatos=new DBSQLite(this,"DBAnimeMusicQuizFree", null, 1);
	 /**
	  * Taken from PantallaJuego. Level numbers stored in NORMAL run from 0 to NUMSERIES-1.
	  */
	 int NUMSERIES=PantallaJuego.NUMSERIES;
	 Typeface mFont;
	 ListView listView;
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) 
     {
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.listaniveles);
		 
		 ListView listView = (ListView) findViewById(R.id.listView1);
		 listView.setAdapter(new MyAdapter(this));
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener()                                    
	      {
		  	 public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		  	 {  
		  		 Intent intent=new Intent();
		  		 intent.setClass(ListaNiveles.this, PantallaJuego.class);
		  		 // The row position is used as the level number, because the adapter builds its
		  		 // rows for indexes 0 to NUMSERIES-1 in order.
		  		 int nivel=position;
		  		 int superado=leerNivel(nivel);
		  		 intent.putExtra("Nivel", nivel);
		  		 intent.putExtra("Superado", superado);
		  		 startActivity(intent); 
		  		 // Finishing here means the menu starts a new list next time, so its ticks and
		  		 // counter are read again from the database.
		  		 finish();        
		  	 } 
	      });
		 
		 TextView Contador = (TextView) findViewById(R.id.txtContador);
		 int numSup=contarSuperados();
		 mFont = Typeface.createFromAsset(getAssets(), "fonts/Smilecomix.ttf"); //importa la nueva fuente
		 // With 12 solved levels and NUMSERIES 65, this shows the contador string followed by "12
		 // / 65".
		 Contador.setText(getString(R.string.contador)+" "+numSup+" / "+NUMSERIES);
		 Contador.setTypeface(mFont);
     }
	 
	 /**
	  * Row labels are built once, in the constructor. Each row's tick or cross is read from the
	  * database every time the row is drawn.
	  */
	 public class MyAdapter extends BaseAdapter                                            
	 {
		 private String[] niveles=new String[NUMSERIES];
		 private Context context;
		 private LayoutInflater layoutInflater;
		 MyAdapter(Context c)
		 {
		 	 context=c;
	     	 layoutInflater=LayoutInflater.from(context);
	     	 for(int i=0;i<NUMSERIES;i++)
	     	 {
	     		 // The label for index i shows i+1, so index 0 reads as level 1.
	     		 niveles[i]=getString(R.string.nivel)+" "+(i+1);
	     	 }
	     }     
		 
		 public int getCount() 
		 {                                                                     
	     	return niveles.length;   
	     }   
		 
	     public Object getItem(int position)
	     {      
	    	return niveles[position];        
	     }  
	     
	     public long getItemId(int position)
	     {     
	     	return position;    
	     }      
	     
	     public View getView(int position, View cv, ViewGroup parent) 
	     {      
	     	View grid;	       
	        // A recycled row view is reused when one is passed in, and a new one is inflated only
	        // when cv is null.
	        if(cv==null)
	         {          
	         	grid=layoutInflater.inflate(R.layout.gridniveles,null);
	        }          
	     	else   
	     	{   
	     		grid=cv;       
	     	}    
	       
			TextView nivel=(TextView)grid.findViewById(R.id.txtNivel);
			mFont = Typeface.createFromAsset(getAssets(), "fonts/Smilecomix.ttf"); //importa la nueva fuente
			nivel.setTypeface(mFont);
			
	     	ImageView imgResuelto=(ImageView)grid.findViewById(R.id.imgResuelto);	     		
	     	// The tick needs a stored value of exactly 1. No row, or any other value, gives a
	     	// cross.
	     	if(leerNivel(position)==1)
	     	{	
	     		imgResuelto.setImageResource(R.drawable.tick);
	     	}       
	     	else      
	     	{            
	     		imgResuelto.setImageResource(R.drawable.cruz);	}   
		    nivel.setText(niveles[position]);	     
		    return grid;     
		}    
	}

	/**
	 * Returns the superado column of the first NORMAL row whose nivel matches, or 0 when there is
	 * none. If a level has duplicate rows, only the first row the cursor returns counts.
	 */
	public int leerNivel(int nivel)
	{
		int superado=0;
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
	
	/**
	 * Runs one query per level over a single connection, which is closed after the loop. A level
	 * counts once when its first matching row has superado 1, even if it has duplicate rows.
	 */
	public int contarSuperados()
	{
		int superado;
		int numSuperados=0;
		SQLiteDatabase db2=basededatos.getReadableDatabase();
		String campos[]={"nivel","superado"};	
		for(int i=0;i<NUMSERIES;i++)
		{
			String argumentos[]={Integer.toString(i)};
			Cursor c2=db2.query("NORMAL", campos, "nivel=?", argumentos,null,null,null);
			if(c2.moveToFirst())
			{
				superado=c2.getInt(1);				
				if(superado==1)
				{
					numSuperados++;				
				}								
			}		
			c2.close();
		}
		db2.close();
		return numSuperados;
	}
}
