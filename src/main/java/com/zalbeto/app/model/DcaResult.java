/*
 * Plain result of a DCA plan: its levels, total USDT, and the final average price, target and
 * stop.
 */
package com.zalbeto.app.model;

import java.util.List;

public class DcaResult {

    public String       tipo;
    public List<DcaLevel> levels;
    public double       totalUsdt;
    public double       finalAvgPrice;
    public double       finalTp;
    public double       finalSl;
    public double       dcaDistancePct;
    public double       targetPct;
    public double       stopPct;
}
