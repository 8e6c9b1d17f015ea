/*
 * Connects the game's achievement and leaderboard calls to Google Play Games through the
 * activity's Play helper. init runs once and turns two tables of string-resource names into the
 * actual IDs, in the same order, and then asks for sign-in. The popup methods check connectivity
 * and sign-in first, then post work to the UI thread. The submit methods map a game index to the
 * resolved ID. They rely on init having filled the ID arrays first.
 */
package com.fenrovio.fox;

import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.Android_Utils;

import net.selnevel.GoGameJniAdapter;

public class OnlineGooglePlayGS extends PlayService {
    /**
     * Position is the index that submitAchievement receives, so entries must keep their order;
     * each name must exist as a string resource.
     */
    String ID_ACHIEVEMENTs[] = {
            "achievement_the_adventure_begins",//0
            "achievement_rolling_combo",//1
            "achievement_metal_sonic_falls",//2
            "achievement_a_golden_wave",//3
            "achievement_all_stages_cleared",//4
            "achievement_tag_partner",//5
            "achievement_i_love_tails",//6
            "achievement_ring_collector",//7
            "achievement_endurance_race",//8
            "achievement_all_chaos_emeralds_found",//9
            "achievement_proof_of_speed",//10
            "achievement_all_red_star_rings_found"//11
    };

    /**
     * Index 0 is total time, then four entries per zone (acts 1–3 and boss) at 1–16, 17 is the
     * final stage, and 18–24 are the seven special stages.
     */
    String ID_LEADERBOARDs[] = {
            "leaderboard_total_time",//0
            "leaderboard_sylvania_castle_act_1_time",
            "leaderboard_sylvania_castle_act_2_time",
            "leaderboard_sylvania_castle_act_3_time",//3
            "leaderboard_sylvania_castle_boss_time",//4
            "leaderboard_white_park_act_1_time",
            "leaderboard_white_park_act_2_time",
            "leaderboard_white_park_act_3_time",//7
            "leaderboard_white_park_boss_time",//8
            "leaderboard_oil_desert_act_1_time",
            "leaderboard_oil_desert_act_2_time",
            "leaderboard_oil_desert_act_3_time",//11
            "leaderboard_oil_desert_boss_time",//12
            "leaderboard_sky_fortress_act_1_time",
            "leaderboard_sky_fortress_act_2_time",
            "leaderboard_sky_fortress_act_3_time",//15
            "leaderboard_sky_fortress_boss_time",//16
            "leaderboard_death_egg_mk.ii_time",//17
            "leaderboard_special_stage_1_time",
            "leaderboard_special_stage_2_time",
            "leaderboard_special_stage_3_time",
            "leaderboard_special_stage_4_time",
            "leaderboard_special_stage_5_time",
            "leaderboard_special_stage_6_time",
            "leaderboard_special_stage_7_time"//24
    };
    /**
     * Resolved by init to the same length and order as the name tables, and null before that.
     */
    String achievementIDs[];
    String leaderboardIDs[];

    public static PlayService create() {
        return new OnlineGooglePlayGS();
    }

    @Override
    protected boolean init(FoxActivity_Core activity) {
        // The base init returns false when Google services are off or init already ran, so the IDs
        // are resolved only once.
        if (!super.init(activity))
            return false;

        String packageName = Android_Utils.getActivity().getPackageName();

        achievementIDs = new String[ID_ACHIEVEMENTs.length];
        //Get all string ID_Achievement
        for (int i = 0; i < ID_ACHIEVEMENTs.length; i++) {


            // getIdentifier returns 0 for an unknown name, and getString(0) then throws
            // Resources.NotFoundException, so a missing resource makes init fail.
            int resId = Android_Utils.getActivity().getResources().getIdentifier(ID_ACHIEVEMENTs[i], "string", packageName);

            achievementIDs[i] = Android_Utils.getActivity().getResources().getString(resId);
        }

        //Get all string ID_Leaderboards
        leaderboardIDs = new String[ID_LEADERBOARDs.length];
        for (int i = 0; i < ID_LEADERBOARDs.length; i++) {
            int resId = Android_Utils.getActivity().getResources().getIdentifier(ID_LEADERBOARDs[i], "string", packageName);
            leaderboardIDs[i] = Android_Utils.getActivity().getResources().getString(resId);
        }


        // Sign-in is requested as soon as the IDs are ready.
        showOnlineSignIn();

        return true;
    }

    @Override
    public void showOnlineSignIn() {
        if (Android_Utils.NO_GG_SERVICE)
            return;

        //SIGN-IN to google service
        Android_Utils.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                getActivity().onHandleGGPLay(0, true);
            }
        });

    }

    @Override
    public void showPopUpPlayService(int type) {

        // When there is no connection and isUserRemoveAds is true, only the no-internet dialog is
        // shown.
        if (Android_Utils.getInternetState() == 0 && Android_IAB.isUserRemoveAds()) {
            GoGameJniAdapter.DisplayNoInternetDialog();
            return;
        }

        // When not signed in, sign-in is started instead of the popup; the caller must ask again
        // after it succeeds.
        if (!getActivity().isSignedIn()) {
            showOnlineSignIn();
            return;
        }

        // Any type other than the two popup constants does nothing.
        if (type == LEADERBOARD_POPUP) {
            //SHOW Leadboard
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    getActivity().getGGPlay().onShowLeaderboardPopUp();

                }
            });

        } else if (type == ACHIEVEMENT_POPUP) {


            //SHOW ACHIEVEMENT
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // A false return from the helper shows an error dialog instead.
                    if (!getActivity().getGGPlay().onShowAchievementPopUp())
                        GoGameJniAdapter.DisplayGGErrorDialog();

                }
            });
        }

    }

    @Override
    public void submitAchievement(int index, int value) {
        // Out-of-range indexes are ignored silently.
        if (index < 0 || index >= achievementIDs.length)
            return;

        getActivity().getGGPlay().onUnlockAchievement(achievementIDs[index]);
    }

    @Override
    public void submitLeaderboard(int index, int value) {
        if (index < 0 || index >= leaderboardIDs.length)
            return;

        // For example, index 4 sends value as the score for the Sylvania Castle boss time
        // leaderboard.
        getActivity().getGGPlay().onSubmitScoreLeaderboard(leaderboardIDs[index], value);
    }

}
