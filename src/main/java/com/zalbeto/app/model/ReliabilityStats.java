/*
 * Win/loss statistics reply: totals, accuracy, current and maximum streak, a grade, and color
 * strings for display.
 */
package com.zalbeto.app.model;

import com.google.gson.annotations.SerializedName;

public class ReliabilityStats {

    public boolean ok;
    public int     total;
    public int     wins;
    public int     losses;
    public double  accuracy;
    public int     streak;
    @SerializedName("maxStreak")   public int    maxStreak;
    public String  grade;
    @SerializedName("accColor")    public String accColor;
    @SerializedName("gradeColor")  public String gradeColor;
}
