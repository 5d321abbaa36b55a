package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The project's common base for its screens.
 */
public class BaseActivity extends AppCompatActivity {
}
