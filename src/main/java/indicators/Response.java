package indicators;

/**
 * MACD series returned by SignalAnalyzer.computeMacd, each aligned with the closes; entries
 * without enough history are null.
 */
public class Response {

    /** EMA12 minus EMA26. */
    public Double[] macd;
    /** EMA9 of the MACD line. */
    public Double[] signal;
    /** MACD line minus signal line. */
    public Double[] histogram;
}
