/*
 * Collects a stage update for one application and posts it as one multipart request. The next time
 * is chosen in two steps: the date listener opens the time listener, and the shared myCalendar and
 * formatter turn the choice into text for et_next_time. Each camera result is written to the cache
 * as stage_photoN.jpg, shown in the next free ImageView and added to photos. The size of photos
 * both caps the count and names the next file. Submit needs a description and a time; updateStage
 * then sends the texts, up to three photo parts and the radio choice, and on a 200 answer returns
 * to TabbedActivityNew.
 */
package wellavia.gododelivery.com.driverapp.peoplesfoundation;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TimePicker;
import android.widget.Toast;

import wellavia.gododelivery.com.driverapp.R;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.ApiClient;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.ApiInterface;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model.getUpdateResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Updates the current stage of one application (extras applicant_id, current_stage): a
 * description, the next schedule time, up to three camera photos and the inspector's action,
 * "reschedule" or "approve".
 */
public class StatusUpdate extends AppCompatActivity {

    /**
     * Matched in onActivityResult to tell the camera's result from any other.
     */
    static final int CAMERA_REQUEST = 1;

    EditText et_description, et_next_time;
    RadioButton rb_approve;
    /**
     * Slot i shows photos.get(i). The two stay in step because the index is taken from
     * photos.size() before the file is added.
     */
    ImageView[] img_photos = new ImageView[3];
    List<File> photos = new ArrayList<>();
    String applicant_id, current_stage;
    /**
     * One calendar shared by both pickers; it keeps the last choice, so reopening the pickers
     * starts from it.
     */
    Calendar myCalendar = Calendar.getInstance();
    // the form the task lists parse next_schedule_time with
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_update);
        applicant_id = getIntent().getStringExtra("applicant_id");
        current_stage = getIntent().getStringExtra("current_stage");
        et_description = (EditText) findViewById(R.id.et_description);
        et_next_time = (EditText) findViewById(R.id.et_next_time);
        rb_approve = (RadioButton) findViewById(R.id.rb_approve);
        img_photos[0] = (ImageView) findViewById(R.id.img_photo1);
        img_photos[1] = (ImageView) findViewById(R.id.img_photo2);
        img_photos[2] = (ImageView) findViewById(R.id.img_photo3);

        et_next_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(StatusUpdate.this, date, myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        findViewById(R.id.btn_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caps photos at three, matching the three ImageViews and the three photo parts of
                // the request.
                if (photos.size() >= 3) {
                    Toast.makeText(getApplicationContext(), getString(R.string.insp_three_photos), Toast.LENGTH_SHORT).show();
                } else {
                    // No output file is passed, so the camera returns a small preview bitmap in
                    // the "data" extra, which onActivityResult saves.
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
                }
            }
        });
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the description is trimmed. Photos are optional: zero to three may be sent.
                if (et_description.getText().toString().trim().isEmpty() || et_next_time.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.insp_enter_description_time), Toast.LENGTH_SHORT).show();
                } else {
                    updateStage();
                }
            }
        });
    }

    /**
     * The date picked opens the time picker; the time picked fills the next schedule time.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Sets only the date; hour and minute keep their earlier values, which seed the time
            // picker.
            myCalendar.set(year, monthOfYear, dayOfMonth);
            // true gives a 24-hour clock, matching HH in the formatter.
            new TimePickerDialog(StatusUpdate.this, time, myCalendar.get(Calendar.HOUR_OF_DAY),
                    myCalendar.get(Calendar.MINUTE), true).show();
        }
    };

    TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            myCalendar.set(Calendar.MINUTE, minute);
            // Seconds are zeroed, so picking 14:30 gives text ending in "14:30:00".
            myCalendar.set(Calendar.SECOND, 0);
            et_next_time.setText(formatter.format(myCalendar.getTime()));
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK && data != null) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            // Numbered from the count before adding: the first photo is stage_photo1.jpg and the
            // third is stage_photo3.jpg. A failed save adds nothing, so the next try reuses the
            // same name and overwrites that file.
            File file = new File(getCacheDir(), "stage_photo" + (photos.size() + 1) + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                // JPEG at quality 90; photo() later reads the whole file back when the request is
                // built.
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                // Shown only after the write succeeds, so a failed save leaves the slot empty and
                // the count unchanged.
                img_photos[photos.size()].setImageBitmap(photo);
                photos.add(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps one form value as a text/plain part body.
     */
    private RequestBody text(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * Photo i as part file(i+1), or null (no part) where fewer photos were taken.
     */
    private MultipartBody.Part photo(int i) {
        // With one photo taken, photo(0) builds file1, while photo(1) and photo(2) return here.
        if (i >= photos.size())
            return null;
        // The part name follows the position and the filename is the cache name, for example file2
        // with stage_photo2.jpg when i is 1.
        return MultipartBody.Part.createFormData("file" + (i + 1), photos.get(i).getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), photos.get(i)));
    }

    public void updateStage() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.insp_updating_status));
        pd.show();
        // The same token LoginActivity_New stored; it is sent as "Bearer " + token.
        String token = getSharedPreferences("notification", Context.MODE_PRIVATE).getString("token", null);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // Text values are read when Submit is tapped. "close" is a fixed argument, and the action
        // is "approve" only when rb_approve is checked; otherwise it is "reschedule".
        Call<getUpdateResponse> call = apiInterface.updateStage("Bearer " + token, "close",
                text(applicant_id), text(et_next_time.getText().toString()), text(et_description.getText().toString()),
                text(current_stage), photo(0), photo(1), photo(2), text(rb_approve.isChecked() ? "approve" : "reschedule"));
        call.enqueue(new Callback<getUpdateResponse>() {
            @Override
            public void onResponse(Call<getUpdateResponse> call, Response<getUpdateResponse> response) {
                pd.dismiss();
                if (response.code() == 200) {
                    // The toast shows the server's own message.
                    Toast.makeText(getApplicationContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(StatusUpdate.this, TabbedActivityNew.class);
                    // CLEAR_TOP drops the screens above an existing TabbedActivityNew in the task,
                    // so Back does not lead to this form again.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                } else {
                    // The form and its photos stay, so the user can submit again.
                    Toast.makeText(getApplicationContext(), getString(R.string.insp_update_failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<getUpdateResponse> call, Throwable t) {
                pd.dismiss();
                Toast.makeText(getApplicationContext(), "Oops something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
