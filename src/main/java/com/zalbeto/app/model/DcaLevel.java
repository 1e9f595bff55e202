package com.zalbeto.app.model;

/**
 * One step of a DCA ladder, with the position average after that step is filled.
 */
public class DcaLevel {

    public int    level;
    public double price;
    public double tp;
    public double sl;
    public double usdt;
    public double avgPriceAfter;  // Preço médio da posição após este nível
}
