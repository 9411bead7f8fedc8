/*
 * Shows a stored path beside a button whose label and click action the owning screen supplies.
 * Each setter stores its value and calls notifyChanged so the list binds the row again. onBindView
 * then copies the current text, label and listener into the row's views, so the setters may run
 * before or after the row is first shown.
 */
package web.oss.sshsftpDaemon;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * A preference row for a file path: the path, stored under the preference's key and typed in the
 * preference's dialog, and a browse button beside it (res/layout/basepref.xml).
 */
public class DirPreference extends EditTextPreference {

	private String buttonText = "";

	private View.OnClickListener buttonListener;

	public DirPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.basepref);
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		notifyChanged();
	}

	public void setCompoundButtonText(String text) {
		buttonText = text;
		notifyChanged();
	}

	public void setCompoundButtonListener(View.OnClickListener listener) {
		buttonListener = listener;
		notifyChanged();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		((TextView) view.findViewById(R.id.edit)).setText(getText());
		Button button = (Button) view.findViewById(R.id.button);
		button.setText(buttonText);
		button.setOnClickListener(buttonListener);
	}
}
