package evdeVex.jigsawSudoku;

import android.os.Bundle;
import android.preference.PreferenceActivity;

// The six game settings, written to the default preferences that SudokuView.loadPreferences reads.
@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
