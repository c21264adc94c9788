package com.calvotro.sdk.v3.stubs;

import android.os.RemoteException;

import com.calvotro.sdk.v3.payment.raw.listener.IRawExtTransactionServiceListener;
import com.calvotro.sdk.v3.payment.raw.model.EntryMode;
import com.calvotro.sdk.v3.payment.raw.model.ExchangeContactlessRequest;
import com.calvotro.sdk.v3.payment.raw.model.FinishChipRequest;
import com.calvotro.sdk.v3.payment.raw.model.GetCardDataRequest;
import com.calvotro.sdk.v3.payment.raw.model.GoOnChipRequest;
import com.calvotro.sdk.v3.payment.raw.service.IRawExtTransactionService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the terminal's payment service, with its card reader and PIN pad, which are a
 * device and are not rebuilt here. What the cardholder does comes from its caller: presentCard
 * swipes, inserts or taps a card, typePin types the PIN on the pad, answer gives the contactless
 * card its response to a command APDU, removeCard takes the card away. It holds no keys: the PIN
 * block goes to the app in the clear.
 */
public class PaymentTerminalStandIn extends IRawExtTransactionService.Stub {
  private final Map<String, String> info;
  private final int floorLimit;
  private final Map<String, String> responses = new HashMap<>();
  private IRawExtTransactionServiceListener listener;
  private List<EntryMode> checkModes;
  private int cancels;
  private EntryMode entryMode;
  private String pan;
  private String cardholderName;
  private String expirationDate;
  private String pin;

  public PaymentTerminalStandIn(Map<String, String> info, int floorLimit) {
    this.info = info;
    this.floorLimit = floorLimit;
  }

  public synchronized void presentCard(EntryMode entryMode, String pan, String cardholderName, String expirationDate) throws RemoteException {
    this.entryMode = entryMode;
    this.pan = pan;
    this.cardholderName = cardholderName;
    this.expirationDate = expirationDate;
    answerCheck();
  }

  public synchronized void typePin(String pin) {
    this.pin = pin;
  }

  public synchronized void answer(String apdu, String response) {
    responses.put(apdu, response);
  }

  public synchronized void removeCard() {
    entryMode = null;
    pan = null;
    cardholderName = null;
    expirationDate = null;
    notifyAll();
  }

  @Override
  public synchronized void openSession(IRawExtTransactionServiceListener listener) {
    this.listener = listener;
  }

  @Override
  public synchronized Map<String, String> getInfo() {
    return info == null ? null : new HashMap<>(info);
  }

  @Override
  public synchronized void checkEvent(List<EntryMode> entryModes, int amount) throws RemoteException {
    checkModes = entryModes;
    answerCheck();
  }

  @Override
  public synchronized void getCardData(GetCardDataRequest request) throws RemoteException {
    listener.onGetCardData(pan, cardholderName, expirationDate);
  }

  @Override
  public synchronized void getPinForSwipe() throws RemoteException {
    listener.onGetPinForSwipe(pin == null || pan == null ? null : pinBlock(pin, pan));
  }

  @Override
  public synchronized void goOnChip(GoOnChipRequest request) throws RemoteException {
    listener.onGoOnChip(request != null && request.getAmount() > floorLimit);
  }

  @Override
  public synchronized void finishChip(FinishChipRequest request) throws RemoteException {
    listener.onFinishChip(request != null && "00".equals(request.getResponseCode()));
  }

  @Override
  public synchronized void waitForCardRemoval() {
    int call = cancels;
    while (entryMode != null && call == cancels) {
      try {
        wait();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  @Override
  public synchronized void cancelTransaction() {
    checkModes = null;
    cancels++;
    notifyAll();
  }

  @Override
  public synchronized void closeSession() {
    listener = null;
  }

  @Override
  public synchronized void exchangeContactless(ExchangeContactlessRequest request) throws RemoteException {
    listener.onExchangeContactless(responses.getOrDefault(request == null ? null : request.getApdu(), "6D00"));
  }

  /** Answers a waiting check once the card is presented by one of its modes. */
  private void answerCheck() throws RemoteException {
    if (checkModes != null && checkModes.contains(entryMode)) {
      checkModes = null;
      listener.onCheckEvent(entryMode);
    }
  }

  /**
   * ISO 9564 format 0: the PIN field (0, the PIN's length, the PIN, padded with F) XOR the PAN
   * field (0000 and the 12 rightmost digits of the PAN without its check digit), hex.
   */
  private static String pinBlock(String pin, String pan) {
    String pinField = ("0" + Integer.toHexString(pin.length()) + pin + "FFFFFFFFFFFFFF").substring(0, 16);
    String digits = "000000000000" + pan.substring(0, pan.length() - 1);
    String panField = "0000" + digits.substring(digits.length() - 12);
    StringBuilder block = new StringBuilder();
    for (int i = 0; i < 16; i++)
      block.append(Character.toUpperCase(Character.forDigit(Character.digit(pinField.charAt(i), 16) ^ Character.digit(panField.charAt(i), 16), 16)));
    return block.toString();
  }
}
