/*
 * Page of history signals, echoing limit and offset with total and pending counts.
 */
package com.zalbeto.app.model;

import java.util.List;

public class HistorySignalsResponse {

    public boolean      ok;
    public List<Signal> signals;
    public int          total;
    public int          pending;
    public int          limit;
    public int          offset;
}
