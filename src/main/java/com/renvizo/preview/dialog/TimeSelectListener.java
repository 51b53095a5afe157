package com.renvizo.preview.dialog;

/** The time the colour-walk time sheet settled on: 1 system time, 2 custom time of day (ms). */
public interface TimeSelectListener {
    void onTimeSelected(int timeMode, long customTimeMills);
}
