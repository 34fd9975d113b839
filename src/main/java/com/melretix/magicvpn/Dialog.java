/*
 * Presents a promotional banner whose image URL, title, text, button label, target URI and
 * optional package come from the launching intent's extras. onCreate fills the views and starts
 * BannerLoader, which downloads and decodes the image off the main thread. The image is set only
 * if decoding produced a bitmap. The button opens the URI with ACTION_VIEW and closes the dialog,
 * while the close icon only closes it.
 */
package com.melretix.magicvpn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.blinkt.openvpn.core.MyApplication;

import java.io.InputStream;
import java.net.URL;

public class Dialog extends Activity {

    ImageView bannerImage, closeIcon;
    TextView titleText, contentText;
    Button button;
    String uri, packageName;

    /**
     * Downloads one image URL per execution into the view fixed by the constructor.
     */
    private class BannerLoader extends AsyncTask <String, Integer, Bitmap>  {

        ImageView imageView;

        public BannerLoader (ImageView i) {
            imageView = i;
        }

        @Override
        protected Bitmap doInBackground (String... params) {
            String url = params[0];

            // Any failure to open, read or decode the image is logged and yields null.
            // onPostExecute then leaves the view unchanged.
            try {
                URL iURL = new URL (url);
                InputStream imageStream = iURL.openStream ();
                Bitmap loadedImage = BitmapFactory.decodeStream (imageStream);
                imageStream.close ();
                return loadedImage;
            } catch (Exception e) {
                Log.e ("Error", e.getMessage ());
                e.printStackTrace ();
            }
            return null;
        }

        @Override
        protected void onPostExecute (Bitmap result) {

            if (result != null)
                try {
                    imageView.setImageBitmap (result);
                } catch (Exception e) {
                    Log.e ("Error", e.getMessage ());
                    e.printStackTrace ();
                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_banner);

        button = findViewById(R.id.button);
        bannerImage = findViewById(R.id.ic_banner);
        closeIcon = findViewById(R.id.ic_close);

        titleText = findViewById (R.id.title);
        contentText = findViewById (R.id.content);

        Bundle extras = getIntent ().getExtras();
        uri = extras.getString("uri");
        // The package comes from the "package0" extra. A blank value lets any app handle the URI.
        packageName = extras.getString("package0");

        new BannerLoader(bannerImage).execute(extras.getString("image"));
        titleText.setText(extras.getString("title"));
        contentText.setText(extras.getString("content"));
        button.setText(extras.getString("buttontext"));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    // NEW_TASK lets the target activity run in its own task.
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Trimming makes whitespace-only values count as blank and lets padded names
                    // still match.
                    if (!packageName.trim().equals("")) {
                        myIntent.setPackage(packageName.trim());
                    }
                    startActivity(myIntent);
                    // The click hit is sent, and finish called, only after startActivity succeeds.
                    // If starting fails, the exception is printed and the dialog stays open.
                    if (MyApplication.dataUrl.equals("all"))
                        MyApplication.sendHit("dialog_clicked");
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
