// Small working replacement for the colour picker library (not served): touching the field
// chooses hue (across) and saturation (down); the LightnessSlider sets the lightness.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.flask.colorpicker.slider.LightnessSlider;

public class ColorPickerView extends View {

    private final float[] hsv = {0f, 0f, 0f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LightnessSlider lightnessSlider;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLightnessSlider(LightnessSlider slider) {
        lightnessSlider = slider;
        slider.setColorPicker(this);
    }

    public void setColor(int color, boolean updateSlider) {
        Color.colorToHSV(color, hsv);
        if (updateSlider && lightnessSlider != null) {
            lightnessSlider.setColor(color);
        }
        invalidate();
    }

    public void setLightness(float lightness) {
        hsv[2] = lightness;
        invalidate();
    }

    public int getSelectedColor() {
        return Color.HSVToColor(hsv);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        // Hue comes from x across the full width and saturation from y, a flat rectangle, whereas
        // the library's view picks from a colour wheel around its centre.
        hsv[0] = 360f * Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        hsv[1] = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
        if (lightnessSlider != null) {
            lightnessSlider.setColor(Color.HSVToColor(new float[]{hsv[0], hsv[1], lightnessSlider.getLightness()}));
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth(), height = getHeight();
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        paint.setShader(new LinearGradient(0, 0, width, 0, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);
        paint.setShader(new LinearGradient(0, 0, 0, height, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);
        paint.setShader(null);
        paint.setColor(getSelectedColor());
        canvas.drawCircle(hsv[0] / 360f * width, hsv[1] * height, height / 12f, paint);
    }
}
