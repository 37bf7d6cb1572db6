/*
 * Caches the price strings by Java-serializing a whole PriceArrayHolder into a private app file.
 * The static context must be set before either method runs.
 */
package com.selterix.iap.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PriceArrayHolder implements Serializable {

	/**
	 * Keeps saved files readable across rebuilds; a changed value makes loadData fail and return
	 * null.
	 */
	private static final long serialVersionUID = -6031152706865882730L;
	private static String DATABASE_NAME = "CACHED_DATA_STORE.DAT" ;
	
	public String[] prices ;
	
	
	public static Context context ;

	 static public void saveData(PriceArrayHolder p){
		 
		 try {
			 // MODE_PRIVATE replaces the previous file. An IOException is only printed, so the
			 // caller gets no sign of failure.
			 FileOutputStream fileOut = context.openFileOutput(DATABASE_NAME, Context.MODE_PRIVATE);
			 ObjectOutputStream out = new ObjectOutputStream(fileOut);
			 out.writeObject(p);
			 out.close();
			 fileOut.close();
		 } catch (IOException e) {
			 e.printStackTrace();
		 }

		 
	 }
	 
	 /**
	  * Returns null on any exception, such as no file on first run. An object of another class
	  * gives a new holder with null prices, which callers skip.
	  */
	 static public PriceArrayHolder loadData(){
		 
		 PriceArrayHolder p = new PriceArrayHolder() ;
		 
		 try{
	           FileInputStream fileIn = context.openFileInput(DATABASE_NAME);
	           ObjectInputStream in = new ObjectInputStream(fileIn);


	           Object inputReadObject = in.readObject();
	           if(inputReadObject.getClass().equals(p.getClass()))
	        	   p = (PriceArrayHolder) inputReadObject;


	           in.close();
	           fileIn.close();
	        }catch(Exception e){
	           p = null ;
	           e.printStackTrace();
	        }
		 
		 return p ;
		 
	 }

}
