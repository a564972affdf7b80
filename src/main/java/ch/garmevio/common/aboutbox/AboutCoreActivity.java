package ch.garmevio.common.aboutbox;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens the about box opens (problem, share).
 */
public abstract class AboutCoreActivity extends AppCompatActivity {
}
