/*
 * Shows one item's picture in a popup that closes on any touch. setItem must supply the item
 * before initControlCustom, which builds the picture through an ImageThread: a layered WidgetData
 * is composed and rendered to a bitmap. A runnable posted to handler then puts the bitmap into
 * imageView if the popup is still showing. onDismiss clears the view and recycles the bitmap, so
 * the bitmap is released either there or by the runnable.
 */
package jp.valsadex.app.dungeondiary;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PopupManagerItemCollection extends PopupManager {
    private ImageView imageView;
    private Object sync_object = new Object();
    /**
     * Created with no arguments, so it binds to the constructing thread's looper and posted
     * runnables run on that thread.
     */
    Handler handler = new Handler();
    private ImageThread thread;
    private ItemInfo item;

    public void setItem(ItemInfo item) {
        this.item = item;
    }


    PopupManagerItemCollection(Context context, int layoutId){
        super(context, layoutId);
    }

    void initControlCustom(View view) {

        imageView = (ImageView) view.findViewById(R.id.imageViewItem);
        setImageInThread(item);

    }


    public boolean onTouch(View view, MotionEvent event) {
        popupWindow.dismiss();
        return true;
    }

    @Override
    public void onDismiss() {
        super.onDismiss();

        // イメージの解放
        imageView.setImageBitmap(null);

        // The view is cleared above before this recycle so it never draws a recycled bitmap.
        // Nulling the field also means a runnable that runs later sees no bitmap and skips its own
        // recycle.
        if ( this.thread != null ) {
            if (this.thread.bitmap!=null && (! this.thread.bitmap.isRecycled())) {
                // Viewに残っているImageを解放
                this.thread.bitmap.recycle();
                this.thread.bitmap = null;
            }
            this.thread = null;
        }
    }


    /**
     * アイテム画像を組み立てて表示する（呼び出し元スレッドで実行）
     * @param mItem
     */
    private void setImageInThread(ItemInfo mItem) {
        thread = new ImageThread(mItem);
        thread.run();
    }

    /**
     * アイテム画像の組み立て・読み込みを実施するスレッドクラス
     *
     */
    class ImageThread extends Thread {
        Bitmap bitmap;
        ItemInfo item;

        ImageThread(ItemInfo item) {
            super();
            this.item = item;
        }

        @Override
        public void run() {
            Lib.Logd("HomeBarActivity", "doLoadingDialog loding --------------------");
            WidgetData widgetData = new WidgetData();
            // One layer is built from the item's id, type and name id with a random color before
            // WidgetImage.addUnderWare runs on the same data.
            widgetData.addLayer((int) item.item_id, item.item_type
                    , Lib.getRandomColor(), item.name_id);
            WidgetImage.addUnderWare(widgetData);

            // The build holds G.widget_sync_object, so it never overlaps any other code that locks
            // the same object.
            synchronized (G.widget_sync_object) {
                bitmap = WidgetImage.build(context, widgetData, true);
            }

            Lib.Logd("HomeBarActivity", "doLoadingDialog load finished !!!!!!!!!!!!!!!!!!");

            // 読み込み終了後に呼び出される
            Runnable updateRunnable = new Runnable() {
                @Override
                public void run() {
                    boolean isCanceledThread = false;

                    try {
                        synchronized (sync_object) {
                            // If the popup was dismissed before this ran, the bitmap is recycled
                            // instead of shown.
                            if (popupWindow.isShowing()) {
                                imageView.setImageBitmap(bitmap);
                            } else {
                                isCanceledThread = true;
                            }
                        }
                        if (isCanceledThread && bitmap != null) {
                            bitmap.recycle();
                        }

                    } catch (IllegalArgumentException | NullPointerException e) {
                    }

                }
            };

            //アイテム表示終了をハンドラへ通知
            if (handler != null) {
                handler.post((updateRunnable));
            }
        }
    }
}
