/*
 * Draws a widget image, scaled and centered, onto a new bitmap the size of a view and sets it as
 * that view's background. Each entry point wraps the Activity in a new instance, reads the target
 * view's width and height on the calling thread and starts a SetWallPaperThread. The thread builds
 * the image through WidgetImage under G.widget_sync_object. It composes that image onto an ARGB
 * bitmap, framing it with mask corners when not in adjust mode, and posts the result back through
 * its Handler.
 */
package jp.valsadex.app.dungeondiary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

public class WallpaperDraw {
	private Activity activity;
	public static void setWallPaper(Activity activity, String uri_text, boolean flag_adjust, int view_id)
	{
		setWallPaper(activity, uri_text, flag_adjust, view_id, -1, false);
	}
	/**
	 * uri_text must not be null, since length() is called on it; the other arguments are forwarded
	 * unchanged.
	 */
	public static void setWallPaper(Activity activity, String uri_text, boolean flag_adjust, int view_id, int replace_item_id, boolean flag_chest)
	{
		if( uri_text.length() != 0 )
		{
			setWallPaper(activity, Uri.parse(uri_text), flag_adjust, view_id, replace_item_id, flag_chest);
		}
		else
		{
			setWallPaper(activity, Uri.parse(""), flag_adjust, view_id, replace_item_id, flag_chest);
		}
	}
	public static void setWallPaper(Activity activity, boolean flag_adjust, int view_id, ArrayList<Long> listUniqueId)
	{
		WallpaperDraw w = new WallpaperDraw();
		
		w.activity = activity;
		w.setWallPaper(flag_adjust, view_id, listUniqueId);
	}
	/**
	 * Must be called on a thread with a Looper, normally the UI thread, since the worker's Handler
	 * is created here and the view size is read here.
	 */
	private void setWallPaper(boolean flag_adjust, int view_id, ArrayList<Long> listUniqueId)
	{
		//******************************************************************************************
		//	try重いので別スレッドに逃がす
		//******************************************************************************************
		SetWallPaperThread thread = new SetWallPaperThread();
		thread.activity = this.activity;
		// A view not yet laid out reports 0 here; an id missing from the layout makes findViewById
		// return null and getWidth throw on the caller.
		thread.view = activity.findViewById(view_id);
		thread.view_width = thread.view.getWidth();
		thread.view_height = thread.view.getHeight();
		thread.flag_adjust = flag_adjust;
		thread.listUniqueId = listUniqueId;
		thread.start();
	}
	public static void setWallPaper(Activity activity, Uri uri, boolean flag_adjust, int view_id, int replace_item_id, boolean flag_chest)
	{
		WallpaperDraw w = new WallpaperDraw();
		
		w.activity = activity;
		w.setWallPaper(uri, flag_adjust, view_id, replace_item_id, flag_chest);
	}
	public void setWallPaper(Uri uri, boolean flag_adjust, int view_id, int replace_item_id, boolean flag_chest)
	{
		//******************************************************************************************
		//	try重いので別スレッドに逃がす
		//******************************************************************************************
		SetWallPaperThread thread = new SetWallPaperThread();
		thread.activity = this.activity;
		thread.view = activity.findViewById(view_id);
		thread.view_width = thread.view.getWidth();
		thread.view_height = thread.view.getHeight();
		thread.flag_adjust = flag_adjust;
		thread.replace_item_id = replace_item_id;
		thread.flag_chest = flag_chest;
		thread.start();
	}

	class SetWallPaperThread extends Thread
	{
		/**
		 * Created by the field initializer on the thread that constructs the worker, so posts run
		 * on that thread's Looper.
		 */
		Handler handler = new Handler();
		Activity activity;
		View view;
		int view_width;
		int view_height;
		boolean flag_adjust;
		int replace_item_id;
		boolean flag_chest;
		ArrayList<Long> listUniqueId = null;
		Drawable drawable_2;
		public void run()
		{
			try
			{
				//******************************************************************************************
				//	パラメータから画像イメージを作る
				//******************************************************************************************
				Bitmap b_girl;
				// Held so image building does not run concurrently with the service threads'
				// widget refresh, which locks the same object.
				synchronized (G.widget_sync_object) {
					if( listUniqueId == null ){
						b_girl = WidgetImage.build(activity, replace_item_id, flag_chest);
					} else {
						b_girl = WidgetImage.build(activity, listUniqueId);
					}
				}
				if( b_girl == null ){
					return;
				}
				
				//******************************************************************************************
				//	背景用Bitmap
				//******************************************************************************************
				Bitmap b_2 = Bitmap.createBitmap(view_width , view_height, Bitmap.Config.ARGB_8888);
				{
					//******************************************************************************************
					//	canvas準備
					//******************************************************************************************
					Canvas c = new Canvas(b_2);
					{
						// PaintFlagsDrawFilter's first argument lists bits to clear, so
						// FILTER_BITMAP_FLAG is removed from every paint on this canvas and scaled
						// bitmaps are drawn without bilinear filtering.
						c.setDrawFilter(new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG,0));
						
						//******************************************************************************************
						//	Paintを準備
						//******************************************************************************************
						Paint paint = new Paint();
						
						//******************************************************************************************
						//	転送矩形
						//******************************************************************************************
						Rect r1 = new Rect(0,0,0,0);	// 転送元(イメージあるとこ)
						Rect r2 = new Rect(0,0,0,0);	// 転送先
						r1.set(0 ,0 ,b_girl.getWidth(), b_girl.getHeight());
						r2.set(0 ,0 ,b_2.getWidth(), b_2.getHeight());
						
						// Without adjust, the target gets a white fill and four mask corners.
						// DARKEN then makes each image pixel keep the darker of itself and what is
						// already drawn.
						if( flag_adjust == false ){
							//******************************************************************************************
							//	背景マスク
							//******************************************************************************************
							{
								c.drawColor(Color.WHITE);
								Bitmap bg = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bg_summary_mask);
								Rect rSrc = new Rect();
								Rect rDst = new Rect();
								
								// The mask is cut into quarters, each drawn unscaled at its own
								// corner of the target. Example: a 200x160 mask on a 720x400 view
								// gives mW=100 and mH=80, so the top-right quarter lands at x
								// 620..720, y 0..80.
								int mW = bg.getWidth()/2;
								int mH = bg.getHeight()/2;
								
								Paint p = new Paint();
								p.setColor(Color.TRANSPARENT);
								
								rSrc.set(0	,0	,mW			,mH);
								rDst.set(rSrc);
								// With no Xfermode set yet, the default paint fills opaque black,
								// so transparent mask pixels show black rather than white.
								c.drawRect(rDst, paint);
								c.drawBitmap(bg, rSrc, rDst, paint);
								
								rSrc.set(mW	,0	,mW*2		,mH);
								rDst.set(r2.right-mW	,0	,r2.right		,mH);
								c.drawRect(rDst, paint);
								c.drawBitmap(bg, rSrc, rDst, paint);
								
								rSrc.set(0	,mH	,mW			,mH*2);
								rDst.set(0	,r2.bottom-mH	,mW			,r2.bottom);
								c.drawRect(rDst, paint);
								c.drawBitmap(bg, rSrc, rDst, paint);
								
								rSrc.set(mW	,mH	,mW*2		,mH*2);
								rDst.set(r2.right-mW	,r2.bottom-mH	,r2.right		,r2.bottom);
								c.drawRect(rDst, paint);
								c.drawBitmap(bg, rSrc, rDst, paint);
								
								// 描画モード
								paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
							}
						}
						
						//******************************************************************************************
						//	女の子移動・変倍し、転送する
						//******************************************************************************************
						float g_w = b_girl.getWidth();
						float g_h = b_girl.getHeight();
						float w = b_2.getWidth();
						float h = b_2.getHeight();
						float g_fit_width;
						float g_fit_height;
						float rate;
						
						// 横方向に合わせた時の変倍率を適用した時の面積を取得
						rate = w / g_w;
						g_fit_width = g_w * rate;
						g_fit_height = g_h * rate;
						
						// In adjust mode the width fit is kept unless the image then runs taller
						// than the view; in that case the height fit is used, so the whole image
						// shows. Without adjust the test flips, and the image covers the view,
						// cropped on one axis. Example: a 300x600 image in a 720x1000 view gives
						// 720x1440 from the width fit. Adjust switches to rate 1000/600 and
						// 500x1000, while non-adjust keeps 720x1440.
						if(
								( (g_fit_height > h) && flag_adjust == true)	// ズーム 面積がオーバーするなら縦方向に合わせる
								|| ((g_fit_height <= h) && flag_adjust == false)	//ユーザに合わせる
						){
							rate = h / g_h;
							g_fit_width = g_w * rate;
							g_fit_height = g_h * rate;
						}
						// Offsets center the fitted image; a negative one crops equally on both
						// sides, so the non-adjust example above starts at y = (1000-1440)/2 =
						// -220.
						float start_x = (w-g_fit_width)/2;
						float start_y = (h-g_fit_height)/2;
						
						r2.set((int)start_x, (int)start_y, (int)(start_x+g_fit_width), (int)(start_y+g_fit_height));
						
						// 描画
						c.drawBitmap(b_girl, r1, r2, paint);
					}
				}
				{
					b_girl.recycle();
				}
				
				drawable_2 = new BitmapDrawable(b_2);
				
				// setBackgroundDrawable must run on the thread owning the view, so it is posted to
				// the Handler instead of being called here.
				Runnable r = new Runnable(){
					public void run()
					{
						view.setBackgroundDrawable(drawable_2);
					}
				};
				handler.post(r);
				
				//******************************************************************************************
				Lib.Logd("SetWallPaperThread", "END ****************************************");
			}
			catch ( IllegalArgumentException e ){
	        	// createBitmap throws this when the captured width or height is 0; it is only
	        	// logged, with no toast.
	        	Lib.Logd("SetWallPaperThread", "IllegalArgumentException");
			}
			catch ( OutOfMemoryError e )
			{
	        	Lib.Logd("SetWallPaperThread", "OutOfMemoryError");
	        	showToastError();
			}
	        catch( Exception e)
			{
	        	Lib.Logd("SetWallPaperThread", "Exception");
			}
		}
		/**
		 * Toast needs a Looper, which this worker lacks, so the call is posted to the Handler.
		 */
		private void showToastError()
		{
			Runnable r = new Runnable()
			{
				public void run(){
					Toast.makeText(activity, R.string.toast_failed_build_girl_image, Toast.LENGTH_SHORT).show();
				}
			};
			handler.post(r);
		}
	}
}
