/*
 * Shows a full-screen WebView that loads a bundled HTML page: the Japanese page when the default
 * locale's language is "ja", the default page for any other language.
 */
package jp.valsadex.app.dungeondiary;

import android.os.Bundle;
import android.webkit.WebView;

import java.util.Locale;

public class DungeonDiaryActivity extends CheckableForegroundActivity {
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        final WebView wv = new WebView(this);
        setContentView(wv);

        // 言語選択
        Locale currentLocale = Locale.getDefault();
        String language = currentLocale.getLanguage();
        if (language.compareTo("ja") == 0){
            wv.loadUrl("file:///android_asset/index_ja.html");
        }else{
            wv.loadUrl("file:///android_asset/index.html");
        }
    }
}
