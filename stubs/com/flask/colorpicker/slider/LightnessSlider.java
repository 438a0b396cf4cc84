// Small working replacement for the colour picker library's lightness slider (not served):
// touching it sets the lightness of the colour chosen in the ColorPickerView.
package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.flask.colorpicker.ColorPickerView;

public class LightnessSlider extends View {

    private final float[] hsv = {0f, 0f, 0f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorPickerView colorPicker;

    public LightnessSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorPicker(ColorPickerView picker) {
        colorPicker = picker;
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public float getLightness() {
        return hsv[2];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0) {
            return false;
        }
        hsv[2] = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        if (colorPicker != null) {
            colorPicker.setLightness(hsv[2]);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth(), height = getHeight();
        int full = Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f});
        paint.setShader(new LinearGradient(0, 0, width, 0, Color.BLACK, full, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);
        paint.setShader(null);
        paint.setColor(Color.HSVToColor(hsv));
        canvas.drawCircle(hsv[2] * width, height / 2f, height / 2f, paint);
    }
}
