/*
 * Collects a finger-drawn signature for a task, then reports the task done in two chained server
 * posts. Done first checks the pad's signed flag, then uploadSignature sends the image. Only that
 * request's success handler calls updatestatus, whose own success opens PendingJobList and
 * finishes this screen. The task's id, order number, remarks and the order coordinates "lts" and
 * "lngs" all come from the launching intent. One progress dialog spans both requests: it is shown
 * before the first, dismissed only after the second succeeds, and hidden when either fails so Done
 * can be pressed again.
 */
package wellavia.gododelivery.com.driverapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import wellavia.gododelivery.com.driverapp.utils.AppConfig;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The customer signs on the screen. Done uploads the signature like a task photo, marks the task
 * complete with the remarks JobStatusUpdate handed over, and opens the pending list.
 */
public class CaptureSignature extends ActionBarActivity {

    /**
     * The drawing pad; its signed flag is what Done checks before anything is sent.
     */
    Signature signature;
    ProgressDialog prgDialog;
    /**
     * id goes out as orderid in the status post, and order_no as the image id and inside its type
     * name; remarks is embedded in the status remarks.
     */
    String id, order_no, remarks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_signature);
        setSupportActionBar((Toolbar) findViewById(R.id.my_awesome_toolbar_dashboard));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21282c")));
        id = getIntent().getStringExtra("id");
        order_no = getIntent().getStringExtra("order_no");
        // getStringExtra gives null for an absent extra, and string concatenation in updatestatus
        // then writes the text null into the remarks.
        remarks = getIntent().getStringExtra("remarks");
        prgDialog = new ProgressDialog(this);
        prgDialog.setMessage(getString(R.string.plswaitimageupload_str));
        // Not cancelable, so the driver cannot dismiss it between the image post and the status
        // post.
        prgDialog.setCancelable(false);

        signature = new Signature(this);
        ((LinearLayout) findViewById(R.id.signature_pad)).addView(signature,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((Button) findViewById(R.id.clear)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets signed as well, so Done refuses again until something is drawn.
                signature.clear();
            }
        });
        ((Button) findViewById(R.id.done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single tap counts as signed: ACTION_DOWN starts a path, and ACTION_UP adds a
                // point and sets the flag.
                if (!signature.signed) {
                    Toast.makeText(CaptureSignature.this, R.string.plssign_str, Toast.LENGTH_SHORT).show();
                } else {
                    uploadSignature();
                }
            }
        });
    }

    /**
     * Sent as JobStatusUpdate sends a photo: base64 PNG, the order number as id, "|date" and the
     * type "<dd-MM-yyyy>_<order_no>_signature".
     */
    void uploadSignature() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        signature.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
        String date = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        RequestParams params = new RequestParams();
        params.put("tag", "uploadimage");
        // Base64.DEFAULT wraps the text with line breaks, which are sent as part of the parameter.
        params.put("image", Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
        params.put("id", order_no);
        params.put("date", "|" + date);
        params.put("type", date + "_" + order_no + "_signature");
        // Shown here but dismissed only in updatestatus, once the status post succeeds.
        prgDialog.show();
        new AsyncHttpClient().post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The completion status is posted only after the server accepts the image; any 2xx
                // reply counts, whatever its body.
                updatestatus();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                // hide rather than dismiss keeps the same dialog object for a retry from Done.
                prgDialog.hide();
                Toast.makeText(CaptureSignature.this, R.string.servererror, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Marks the task complete as JobStatusUpdate sends its statuses: the device position with a
     * leading "|", update_status "false" when that is over 200 m from the order (or unknown).
     */
    void updatestatus() {
        Location here = null;
        try {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // The network provider's fix is tried first; GPS is a fallback only when that returns
            // null.
            here = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (here == null) {
                here = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        } catch (SecurityException e) {
            // Without location permission, here stays null, which later sends empty coordinates
            // and update_status "false".
            e.printStackTrace();
        }
        Location order = new Location("");
        // A missing extra defaults to 0, so the order point becomes latitude 0, longitude 0.
        order.setLatitude(getIntent().getDoubleExtra("lts", 0));
        order.setLongitude(getIntent().getDoubleExtra("lngs", 0));
        // Locale.ENGLISH keeps the month as an English three-letter abbreviation whatever the
        // device language.
        String when = new SimpleDateFormat("dd-MMM-yy HH:mm", Locale.ENGLISH).format(new Date());

        RequestParams params = new RequestParams();
        params.put("tag", "updatetaskstatus");
        params.put("status", "complete");
        params.put("orderid", id);
        // distanceTo measures metres: a fix 150 m from the order sends "true", while one 250 m
        // away, or no fix at all, sends "false".
        params.put("update_status", here != null && here.distanceTo(order) <= 200 ? "true" : "false");
        // With no fix, the value is just "|".
        params.put("latitude", "|" + (here != null ? here.getLatitude() : ""));
        params.put("longitude", "|" + (here != null ? here.getLongitude() : ""));
        // Example: remarks "left at door" gives "|<when>^left at door^complete".
        params.put("remarks", "|" + when + "^" + remarks + "^complete");
        new AsyncHttpClient().post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                prgDialog.dismiss();
                // finish() drops this screen, so Back from the list does not return to the signed
                // pad.
                startActivity(new Intent(CaptureSignature.this, PendingJobList.class));
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                prgDialog.hide();
                Toast.makeText(CaptureSignature.this, R.string.servererror, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A white pad that draws the finger's path in black.
     */
    static class Signature extends View {
        private final Paint paint = new Paint();
        private final Path path = new Path();
        /**
         * Package-visible so the activity can read it; touch input sets it and clear() resets it.
         */
        boolean signed = false;

        Signature(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            // The width is in pixels, so the line looks thinner on denser screens.
            paint.setStrokeWidth(5f);
        }

        void clear() {
            path.reset();
            signed = false;
            invalidate();
        }

        Bitmap getBitmap() {
            // Bitmap.createBitmap rejects zero sizes, so a pad not yet laid out yields a 1 by 1
            // bitmap instead of an exception.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            // draw() paints the white background before onDraw's path, so the PNG has a white
            // backdrop rather than a transparent one.
            draw(new Canvas(bitmap));
            return bitmap;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // getAction() is compared directly, so multi-touch pointer events match no case and
            // are not consumed.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // moveTo starts a fresh stroke, so separate strokes are not joined by a line.
                    path.moveTo(event.getX(), event.getY());
                    return true;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    path.lineTo(event.getX(), event.getY());
                    signed = true;
                    invalidate();
                    return true;
            }
            // Other actions, such as ACTION_CANCEL, are left unhandled.
            return false;
        }
    }
}
