/*
 * Builds a vertical layout holding an optional title, a SeekBar and optional min and max labels,
 * mapping a value in min..max onto progress 0..max-min. setValue may be called before the view
 * exists: the value is kept and applied when createSeekBarDialogView builds the bar.
 */
package com.quaverix;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A SeekBar for a value between min and max, with optional title, minimum and maximum labels: a
 * null text shows no label.
 */
public class SeekBarDialogView {

    int _Value;
    final int _Min;
    final int _Max;
    final String _Title;
    final String _MinText;
    final String _MaxText;
    SeekBar _SeekBar;

    public SeekBarDialogView(int value, int min, int max, String title, String minText, String maxText) {
        _Value = value;
        _Min = min;
        _Max = max;
        _Title = title;
        _MinText = minText;
        _MaxText = maxText;
    }

    /** Progress 0 stands for min and the top of the bar for max. */
    public View createSeekBarDialogView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        AddLabel(layout, _Title);
        _SeekBar = new SeekBar(context);
        // Example: min 10 and max 2000 give a bar of 1990 steps, and value 100 shows as progress
        // 90.
        _SeekBar.setMax(_Max - _Min);
        layout.addView(_SeekBar);
        AddLabel(layout, _MinText);
        AddLabel(layout, _MaxText);
        // Applies the value stored so far, including any set before the bar existed.
        setValue(_Value);
        return layout;
    }

    private static void AddLabel(LinearLayout layout, String text) {
        if (text == null)
            return;
        TextView label = new TextView(layout.getContext());
        label.setText(text);
        layout.addView(label);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        // The bar exists only after createSeekBarDialogView, so this must be called after it.
        _SeekBar.setOnSeekBarChangeListener(listener);
    }

    public void setValue(int value) {
        _Value = value;
        // Before the view is built there is no bar, and only _Value is updated.
        if (_SeekBar != null)
            _SeekBar.setProgress(value - _Min);
    }
}
