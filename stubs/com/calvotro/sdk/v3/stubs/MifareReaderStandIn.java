package com.calvotro.sdk.v3.stubs;

import com.calvotro.sdk.v3.mifare.model.MifareCard;
import com.calvotro.sdk.v3.mifare.model.MifareCardDataRequest;
import com.calvotro.sdk.v3.mifare.model.MifareCardLightDataRequest;
import com.calvotro.sdk.v3.mifare.model.MifareCardUuid;
import com.calvotro.sdk.v3.mifare.model.MifareCardWriteRequest;
import com.calvotro.sdk.v3.mifare.model.MifareMobileDriverLicense;
import com.calvotro.sdk.v3.mifare.model.MifareMobileDriverLicenseRequest;
import com.calvotro.sdk.v3.mifare.service.IMifareCardReaderService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

/**
 * Stand-in for the terminal's card reader service and its NFC reader, which are a device and are
 * not rebuilt here. What happens in front of the reader comes from its caller: present puts a card
 * in the field, presentLicence a phone that holds a driver's licence, remove takes either away.
 * Ultralight memory is 4-byte pages; Classic memory is 16-byte blocks, and the last block of each
 * 4-block sector holds that sector's key A in its first 6 bytes.
 */
public class MifareReaderStandIn extends IMifareCardReaderService.Stub {
  private static final HexFormat HEX = HexFormat.of().withUpperCase();

  private boolean session;
  private int cancels;
  private String uuid;
  private byte[] memory;
  private Map<String, String> licence;

  public synchronized void present(String uuid, byte[] memory) {
    this.uuid = uuid;
    this.memory = memory;
    notifyAll();
  }

  public synchronized void presentLicence(Map<String, String> elements) {
    this.licence = elements;
    notifyAll();
  }

  public synchronized void remove() {
    uuid = null;
    memory = null;
    licence = null;
  }

  @Override
  public synchronized void openSession() {
    session = true;
  }

  @Override
  public synchronized MifareCardUuid cardUuid() {
    return inField(false) ? new MifareCardUuid(uuid) : null;
  }

  @Override
  public MifareCard cardUltralightRead(MifareCardLightDataRequest cardDataRequest) {
    return pages(cardDataRequest);
  }

  @Override
  public MifareCard cardUltralightEv1Read(MifareCardLightDataRequest cardDataRequest) {
    return pages(cardDataRequest);
  }

  @Override
  public synchronized MifareCard cardClassicRead(MifareCardDataRequest cardDataRequest) {
    if (cardDataRequest == null || !inField(false) || !keyA(cardDataRequest.getBlock(), cardDataRequest.getKey()))
      return null;
    int offset = cardDataRequest.getBlock() * 16;
    return new MifareCard(uuid, HEX.formatHex(memory, offset, offset + 16));
  }

  @Override
  public synchronized boolean writeCard(MifareCardWriteRequest cardWriteRequest) {
    if (!session || memory == null || cardWriteRequest == null)
      return false;
    int block = cardWriteRequest.getBlock();
    int size = cardWriteRequest.getKey() == null ? 4 : 16;
    byte[] data = HEX.parseHex(cardWriteRequest.getData());
    if (data.length != size || (size == 16 && !keyA(block, cardWriteRequest.getKey())))
      return false;
    System.arraycopy(data, 0, memory, block * size, size);
    return true;
  }

  @Override
  public synchronized MifareMobileDriverLicense mobileDriverLicenseRead(MifareMobileDriverLicenseRequest driverLicenseRequest) {
    if (driverLicenseRequest == null || !inField(true))
      return null;
    Map<String, String> elements = new HashMap<>();
    for (String name : driverLicenseRequest.getElements()) {
      if (licence.containsKey(name))
        elements.put(name, licence.get(name));
    }
    return new MifareMobileDriverLicense(elements);
  }

  @Override
  public synchronized void cancel() {
    cancels++;
    notifyAll();
  }

  @Override
  public synchronized void closeSession() {
    session = false;
    notifyAll();
  }

  private synchronized MifareCard pages(MifareCardLightDataRequest request) {
    if (request == null || !inField(false))
      return null;
    byte[] read = Arrays.copyOfRange(memory, request.getStartPage() * 4, (request.getEndPage() + 1) * 4);
    return new MifareCard(uuid, HEX.formatHex(read));
  }

  /** Whether the 6-byte key A in the trailer of the block's sector is the given hex key. */
  private boolean keyA(int block, String key) {
    int trailer = (block / 4 * 4 + 3) * 16;
    return HEX.formatHex(memory, trailer, trailer + 6).equalsIgnoreCase(key);
  }

  /**
   * Waits while the session is open and nothing is in the field. False when the session closed or
   * cancel ended the wait.
   */
  private boolean inField(boolean licenceWanted) {
    int call = cancels;
    while (session && call == cancels && (licenceWanted ? licence == null : memory == null)) {
      try {
        wait();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return false;
      }
    }
    return session && call == cancels;
  }
}
