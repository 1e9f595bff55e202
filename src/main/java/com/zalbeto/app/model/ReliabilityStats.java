package com.zalbeto.app.model;

import P0.b_2;

/**
 * Aggregate of closed results; accuracy is computed on the server.
 */
public class ReliabilityStats {

    public boolean ok;
    public int     total;
    public int     wins;
    public int     losses;
    public double  accuracy;
    public int     streak;
    /**
     * Names already match the JSON keys; the annotation keeps the mapping explicit.
     */
    @b_2("maxStreak")   public int    maxStreak;
    public String  grade;
    @b_2("accColor")    public String accColor;
    @b_2("gradeColor")  public String gradeColor;
}
