package com.nortafen.m2m.internal.geofence;

import java.io.Serializable;

/**
 * Sniff-and-tell: the server's survey after a notify-wild, and how long to range before the next one.
 */
public class SniffAndTellConfig implements Serializable {

    /**
     * Kept inside Config's serialized file: field names are part of the stored form, so they stay
     * as spelled, and a renamed field loses its stored value.
     */
    private static final long serialVersionUID = 1L;

    private String survey_id;
    private long surveyTimesatamp;
    private long range_for_next_notify_wild;
    private int max_notify_wild;

    public String getSurvey_id() {
        return survey_id;
    }

    public void setSurvey_id(String survey_id) {
        this.survey_id = survey_id;
    }

    public long getSurveyTimesatamp() {
        return surveyTimesatamp;
    }

    public void setSurveyTimesatamp(long surveyTimesatamp) {
        this.surveyTimesatamp = surveyTimesatamp;
    }

    public long getRange_for_next_notify_wild() {
        return range_for_next_notify_wild;
    }

    public void setRange_for_next_notify_wild(long range_for_next_notify_wild) {
        this.range_for_next_notify_wild = range_for_next_notify_wild;
    }

    public int getMax_notify_wild() {
        return max_notify_wild;
    }

    public void setMax_notify_wild(int max_notify_wild) {
        this.max_notify_wild = max_notify_wild;
    }
}
