/*
 * Holds a bank card's bank id, bank name, opening branch, card number and owner. The constructor
 * sets all five together, and they are read through public fields.
 */
package com.oblafen.mengma.driver.models;

public class BankInfo {
    public String cardBankId;
    public String cardBank;
    public String cardOpenBank;
    public String cardNumber;
    public String cardOwner;

    public BankInfo(String cardBankId, String cardBank, String cardOpenBank, String cardNumber, String cardOwner) {
        this.cardBankId = cardBankId;
        this.cardBank = cardBank;
        this.cardOpenBank = cardOpenBank;
        this.cardNumber = cardNumber;
        this.cardOwner = cardOwner;
    }
}
