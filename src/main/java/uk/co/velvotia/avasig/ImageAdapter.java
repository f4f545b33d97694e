/*
 * Supplies a Gallery with fixed-size image views built from a list of drawable resource ids.
 * setImages records each id in the clsDB table and keeps the array. Otherwise getCount loads the
 * array from the table on its first call. The context, database helper and id array are static, so
 * every adapter instance shares them. getItemId and getView read the array without a null check,
 * so getCount or setImages must have filled it first.
 */
package uk.co.velvotia.avasig;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {

  /**
   * Background drawable applied to every item view; set it before any views are built.
   */
  public static int m_intGalleryBG;
   
  private static Context m_context;
  private static int[] m_aryImageIds;
  
  private static clsDB m_db;
  
  public static void setImages(Context ctx, int[] aryImgIds) 
    throws Exception{
    if (null == aryImgIds || 0 == aryImgIds.length)
      throw new Exception("No images passed!");
    
    m_context = ctx;
    for (int i = 0; i < aryImgIds.length; i++)
      addImageResourceId(aryImgIds[i]);
    
    m_aryImageIds = aryImgIds;
    
  }
  
  /**
   * Only the first context is kept; later ones are ignored while a context is stored.
   */
  public ImageAdapter(Context ctx) {
    if( null == m_context)
      m_context = ctx;
  } 
  
  private static void addImageResourceId(int intResourceId) {    
    if (null == m_db)
      initDb();
    
    if (null == m_db)
      return;

    m_db.insertResourceId(intResourceId);
  }

  private static void initDb(){
    if(null != m_context)
      m_db = new clsDB(m_context);    
  }
  public int getCount() {
    if (null == m_aryImageIds) {
      //db not initialized yet - do now
      if (null == m_db)
        initDb();
      
      if (null == m_db)
        return 0;
      
      // Stays null when the table is empty, so the count is 0 and the load is retried on the next
      // call.
      m_aryImageIds = m_db.getImgResources();
      
      if (null != m_aryImageIds){
        return m_aryImageIds.length;
      }
      
      return 0;
    }else{
      return m_aryImageIds.length;
    }
    
  }

  public Object getItem(int position) {
    return position;
  }

  public long getItemId(int position) {
    if (0 <= position && position < m_aryImageIds.length)
      return m_aryImageIds[position];
    return 0;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    ImageView imageView = new ImageView(m_context);

    if (0 <= position && position < m_aryImageIds.length) {
      imageView.setImageResource(m_aryImageIds[position]);
      // Every item is a 150x150 box, and FIT_XY stretches the image to fill it whatever its aspect
      // ratio.
      int intImgHeight = 150;
      int intImgWidth = 150;      
      imageView.setLayoutParams(new Gallery.LayoutParams(intImgWidth, intImgHeight));
      imageView.setScaleType(ImageView.ScaleType.FIT_XY); 
      imageView.setBackgroundResource(m_intGalleryBG);
    } else
      imageView = null;

    return imageView;
  }

  /**
   * Halves the scale for each step away from the centre: offset 0 gives 1, ±1 gives 0.5 and ±3
   * gives 0.125.
   */
  public float getScale(boolean focused, int offset) {
    /* Formula: 1 / (2 ^ |offset|) */
    return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
  }

}
