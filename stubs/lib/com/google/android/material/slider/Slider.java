// Stand-in for Material's Slider (was C0.j_2 and C0.h_2): a track and thumb; touch sets the value, snapped to the step within the range.
package com.google.android.material.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class Slider extends View {
    public interface OnChangeListener {
        void onValueChange(Slider slider, float value, boolean fromUser);
    }

    private final ArrayList<OnChangeListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float value;
    private float valueFrom;
    private float valueTo = 1.0f;
    private float stepSize;

    public Slider(Context context) {
        super(context);
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        change(value, false);
    }

    public void setValueFrom(float valueFrom) {
        this.valueFrom = valueFrom;
        invalidate();
    }

    public void setValueTo(float valueTo) {
        this.valueTo = valueTo;
        invalidate();
    }

    public void setStepSize(float stepSize) {
        this.stepSize = stepSize;
    }

    public void addOnChangeListener(OnChangeListener listener) {
        listeners.add(listener);
    }

    private void change(float newValue, boolean fromUser) {
        if (newValue == value) return;
        value = newValue;
        for (OnChangeListener listener : listeners) listener.onValueChange(this, newValue, fromUser);
        invalidate();
    }

    // Thumb radius: 10dp. The track runs between the thumb centres at either end.
    private float thumbRadius() {
        return 10.0f * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.round(thumbRadius() * 4.8f), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        float r = thumbRadius();
        float fraction = Math.max(0.0f, Math.min(1.0f, (event.getX() - r) / (getWidth() - 2.0f * r)));
        float v = valueFrom + fraction * (valueTo - valueFrom);
        if (stepSize > 0.0f) {
            v = Math.min(valueTo, valueFrom + Math.round((v - valueFrom) / stepSize) * stepSize);
        }
        change(v, true);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = thumbRadius();
        float cy = getHeight() / 2.0f;
        float end = getWidth() - r;
        float x = r + (end - r) * (value - valueFrom) / (valueTo - valueFrom);
        paint.setStrokeWidth(r * 0.4f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0x553F6FD8);
        canvas.drawLine(r, cy, end, cy, paint);
        paint.setColor(0xFF3F6FD8);
        canvas.drawLine(r, cy, x, cy, paint);
        canvas.drawCircle(x, cy, r, paint);
    }
}
