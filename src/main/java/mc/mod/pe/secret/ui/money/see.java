/*
 * Shows one of two screens, chosen in onCreate by whether the launching intent carries a "pay"
 * extra. With the extra, it builds a purchase screen: a styled price text with a clickable help
 * link, a looping bundled video, a button that starts the billing flow for the application's
 * stored SKU details, and terms and privacy links. Without the extra, it acts as a splash that
 * opens the button activity after three seconds and finishes. The timer field is the shared state
 * between onCreate, onStop and onRestart, and it is set only in splash mode. The back button is
 * ignored on both screens.
 */
package mc.mod.pe.secret.ui.money;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.billingclient.api.BillingFlowParams;

import java.util.Timer;
import java.util.TimerTask;

import mc.mod.pe.secret.ModificationsApplication;
import mc.mod.pe.secret.R;
import mc.mod.pe.secret.ui.start.button;

public class see extends AppCompatActivity {

    /**
     * Hidden on the purchase screen only; the splash leaves it as the layout defines it.
     */
    ConstraintLayout constraintLayout;
    /**
     * Null on the purchase screen, so the timer checks in onStop and onRestart act only for the
     * splash.
     */
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ok);
        constraintLayout=findViewById(R.id.constStart);
        // Any non-null value selects the purchase screen; the value itself is never read.
        if (getIntent().getStringExtra("pay") != null) {
            constraintLayout.setVisibility(View.INVISIBLE);
            TextView top=findViewById(R.id.top);
            // The price appears three times and is filled in only once SKU details have loaded;
            // otherwise the spans below are laid over the layout's own text.
            if (ModificationsApplication.Companion.getSkuDetails()!=null)
            top.setText(getString(R.string.kir11)+" "+ModificationsApplication.Companion.getSkuDetails().getPrice()+" "+getString(R.string.kir21)+" "+ModificationsApplication.Companion.getSkuDetails().getPrice()+" "+getString(R.string.kir31)+" "+ModificationsApplication.Companion.getSkuDetails().getPrice()+" "+getString(R.string.kir41));
            Spannable spannable = new SpannableString(top.getText());
            // Bold and 1.5x size share one range, from the start to 26 characters past where the
            // kir21 text begins; if it begins at index 40, both cover 0 to 66.
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, top.getText().toString().indexOf(getString(R.string.kir21)) + 26, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannable.setSpan(new RelativeSizeSpan(1.5f), 0, top.getText().toString().indexOf(getString(R.string.kir21)) + 26, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // 89 is the length of the help link, so the whole link becomes clickable
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US")));
                }
            }, top.getText().toString().indexOf("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US"), top.getText().toString().indexOf("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US") + 89, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
            top.setMovementMethod(new LinkMovementMethod());
            // Replaces the plain text with the styled copy, so the spans only take effect from
            // here.
            top.setText(spannable);

            VideoView videoView = findViewById(R.id.videos);
            // Addresses the raw video packaged with the app through an android.resource URI.
            Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.dfsd);
            videoView.setVideoURI(video);

            // Playback starts only once the player is prepared, and looping keeps it running while
            // the screen is shown.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                    videoView.start();
                }
            });
            TextView textView= findViewById(R.id.textButton);
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping before SKU details exist shows a toast instead of
                                // starting a purchase.
                                if (ModificationsApplication.Companion.getSkuDetails() != null) {
                                    ModificationsApplication.billingClient.launchBillingFlow(see.this, BillingFlowParams.newBuilder().setSkuDetails(ModificationsApplication.Companion.getSkuDetails()).build());

                                } else {
                                    Toast.makeText(see.this, "Error", Toast.LENGTH_SHORT).show();
                                }
                            }

                        });

            TextView terms=findViewById(R.id.t);
            TextView privacy=findViewById(R.id.p);
        // Both links hand their address to whatever app handles ACTION_VIEW.
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/document-1")));

            }
        });

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/document-2")));

            }
        });
        } else {
            // One-shot delay of 3000 ms before leaving the splash.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so starting the activity is posted
                    // to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(see.this, button.class));
                            // Finishing removes the splash from the back stack.
                            finish();
                        }
                    });

                }
            }, 3000);

        }
    }

    /**
     * Leaving the splash cancels its timer and thread; a return runs the splash again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling stops the pending navigation while the app is not visible; a cancelled Timer
        // cannot be scheduled again.
        if (timer != null) timer.cancel();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // recreate reruns onCreate, which builds a fresh timer and restarts the full three-second
        // wait.
        if (timer != null) recreate();
    }

    /**
     * An empty body swallows back presses on both screens.
     */
    @Override
    public void onBackPressed() {}
}
