package com.nortafen.m2m.internal.network;

import android.content.Context;
import android.location.Location;

import com.nortafen.m2m.internal.IBeaconConsumerService;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.IBeacon;
import com.nortafen.m2m.internal.geofence.Config;
import com.nortafen.m2m.internal.geofence.SniffAndTellConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * i-beacon/notify-wild: beacons of no monitored region (feral). The answer may hold a sniff-and-tell
 * block: a survey and a time to range again, after which the next notify-wild is sent.
 */
public class IBeaconNotifyWildNetTask extends OkNetworkTask {

    private final String surveyId;
    public List<IBeacon> ibeacons;
    public Location location;
    private boolean hasSATActionBlock;

    public IBeaconNotifyWildNetTask(String surveyId) {
        this.surveyId = surveyId;
    }

    public boolean isHasSATActionBlock() {
        return hasSATActionBlock;
    }

    @Override
    protected String path() {
        return "/i-beacon/notify-wild";
    }

    @Override
    protected void fillParams(JSONObject params) throws JSONException {
        params.put("ibeacons", toJson(ibeacons));
        params.put("survey_id", surveyId);
        putLocation(params, location);
    }

    @Override
    protected void onResponse() {
        JSONObject data = responseJson.optJSONObject("data");
        JSONObject sat = data == null ? null : data.optJSONObject("sniff_and_tell");
        Context context = State.singleton().getContext();
        hasSATActionBlock = sat != null && context != null;
        if (!hasSATActionBlock) {
            return;
        }
        SniffAndTellConfig satConfig = new SniffAndTellConfig();
        satConfig.setSurvey_id(sat.optString("survey_id", null));
        satConfig.setSurveyTimesatamp(System.currentTimeMillis());
        satConfig.setRange_for_next_notify_wild(sat.optLong("range_seconds", 10));
        satConfig.setMax_notify_wild(sat.optInt("max_notify_wild", 1));
        Config config = Config.load(context);
        config.setSniffAndTellConfig(satConfig);
        config.save();
        if (State.singleton().incrementWildRangeNum() <= satConfig.getMax_notify_wild()) {
            IBeaconConsumerService.AlarmManagerSchedulerAndReceiver.schedule(context,
                    IBeaconConsumerService.SPECIAL_SLEEPING_TIMER_ACTION, 1);
        } else {
            State.singleton().clearWildRangeNum();
        }
    }
}
