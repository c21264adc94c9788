/*
 * Tests the Mifare reader service end to end through its binder marshalling. Each test puts a card
 * or licence in the reader, opens a session and checks the answers that come back through the
 * Proxy. setUp builds a fresh reader, binder and Proxy for every test, so no card or session
 * carries over. Further tests cover cancel and close, null requests and replies, the descriptor
 * query, and how asInterface chooses between the local object and a Proxy.
 */
package com.calvotro.sdk.v3.mifare.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;
import android.os.Parcel;

import com.calvotro.sdk.v3.mifare.model.MifareCard;
import com.calvotro.sdk.v3.mifare.model.MifareCardDataRequest;
import com.calvotro.sdk.v3.mifare.model.MifareCardLightDataRequest;
import com.calvotro.sdk.v3.mifare.model.MifareCardWriteRequest;
import com.calvotro.sdk.v3.mifare.model.MifareMobileDriverLicenseRequest;
import com.calvotro.sdk.v3.stubs.MifareReaderStandIn;
import com.calvotro.sdk.v3.stubs.RemoteBinder;

import java.util.Arrays;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each call goes from the app's Proxy through a RemoteBinder to the reader's Stub and back. */
@RunWith(RobolectricTestRunner.class)
public class IMifareCardReaderServiceTest {
  /**
   * The two keys differ, so a key used on the other sector's block is refused.
   */
  private static final String UID = "04A2B3C4D5E680";
  private static final String KEY_0 = "A0A1A2A3A4A5";
  private static final String KEY_1 = "B0B1B2B3B4B5";

  private MifareReaderStandIn reader;
  private IBinder binder;
  private IMifareCardReaderService service;

  @Before
  public void setUp() {
    reader = new MifareReaderStandIn();
    binder = new RemoteBinder(reader);
    service = IMifareCardReaderService.Stub.asInterface(binder);
  }

  /** Two Classic sectors: block n holds the byte n sixteen times, trailers hold each key A. */
  private static byte[] classic() {
    // Eight 16-byte blocks make two sectors of four blocks each, with blocks 3 and 7 as the
    // trailers.
    byte[] memory = new byte[128];
    for (int block = 0; block < 8; block++)
      Arrays.fill(memory, block * 16, block * 16 + 16, (byte) block);
    // Overwrites the first six bytes of each trailer with that sector's key, so blocks 3 and 7 no
    // longer hold only their block number.
    System.arraycopy(HexFormat.of().parseHex(KEY_0), 0, memory, 3 * 16, 6);
    System.arraycopy(HexFormat.of().parseHex(KEY_1), 0, memory, 7 * 16, 6);
    return memory;
  }

  @Test
  public void cancelEndsAWaitForACardAndClosedSessionAnswersNothing() throws Exception {
    service.openSession();
    // cardUuid waits while no card is present, so it runs on its own thread. The loop spins until
    // that thread is parked, so cancel cannot arrive before the wait begins.
    FutureTask<Object> waiting = new FutureTask<>(service::cardUuid);
    Thread thread = new Thread(waiting);
    thread.start();
    while (thread.getState() != Thread.State.WAITING)
      Thread.sleep(5);
    // cancel must wake the waiting call, which then returns null. The five-second timeout keeps a
    // missed wake from hanging the suite.
    service.cancel();
    assertNull(waiting.get(5, TimeUnit.SECONDS));

    // A card is in the field when the session closes, so the null and false answers below come
    // from the closed session and not from an empty field.
    reader.present(UID, classic());
    service.closeSession();
    assertNull(service.cardUuid());
    assertNull(service.cardClassicRead(new MifareCardDataRequest(1, KEY_0)));
    assertFalse(service.writeCard(new MifareCardWriteRequest(1, KEY_0, "11".repeat(16))));
  }

  @Test
  public void cardUuidAnswersTheCardInTheField() throws Exception {
    reader.present(UID, classic());
    service.openSession();
    assertEquals(UID, service.cardUuid().getUuid());
  }

  @Test
  public void ultralightReadsAnswerThePagesAsked() throws Exception {
    byte[] pages = new byte[64];
    for (int i = 0; i < pages.length; i++)
      pages[i] = (byte) i;
    reader.present(UID, pages);
    service.openSession();
    MifareCard card = service.cardUltralightRead(new MifareCardLightDataRequest(4, 5));
    assertEquals(UID, card.getUuid());
    // Pages 4 and 5 are bytes 16 to 23, and each byte holds its own index, so the hex runs from 10
    // to 17.
    assertEquals("1011121314151617", card.getData());
    // Page 15 is bytes 60 to 63, written 3C to 3F in hex.
    assertEquals("3C3D3E3F", service.cardUltralightEv1Read(new MifareCardLightDataRequest(15, 15)).getData());
  }

  @Test
  public void classicReadAnswersTheBlockForItsSectorsKey() throws Exception {
    reader.present(UID, classic());
    service.openSession();
    // Block 5 is in the second sector, so it takes KEY_1 and reads as the byte 05 sixteen times.
    assertEquals("05".repeat(16), service.cardClassicRead(new MifareCardDataRequest(5, KEY_1)).getData());
    assertEquals("01".repeat(16), service.cardClassicRead(new MifareCardDataRequest(1, KEY_0)).getData());
  }

  @Test
  public void writeCardAnswersTrueWhenWrittenAndFalseWhenRefused() throws Exception {
    reader.present(UID, classic());
    service.openSession();
    assertTrue(service.writeCard(new MifareCardWriteRequest(2, KEY_0, "AB".repeat(16))));
    assertEquals("AB".repeat(16), service.cardClassicRead(new MifareCardDataRequest(2, KEY_0)).getData());
    // A false answer crosses as 0 and arrives as false.
    assertFalse(service.writeCard(new MifareCardWriteRequest(2, KEY_1, "CD".repeat(16))));
    // The refused write left block 2 unchanged.
    assertEquals("AB".repeat(16), service.cardClassicRead(new MifareCardDataRequest(2, KEY_0)).getData());
  }

  @Test
  public void mobileDriverLicenseReadAnswersTheAskedElementsItHolds() throws Exception {
    reader.presentLicence(Map.of("family_name", "Doe", "birth_date", "1980-02-29", "portrait", "FFD8"));
    service.openSession();
    Map<String, String> read = service.mobileDriverLicenseRead(
        new MifareMobileDriverLicenseRequest(Arrays.asList("family_name", "birth_date", "height"))).getElements();
    // "height" is not held and "portrait" was not asked for, so the answer contains only the two
    // names on both sides.
    assertEquals(Map.of("family_name", "Doe", "birth_date", "1980-02-29"), read);
  }

  @Test
  public void aNullRequestArrivesAsNullAndANullAnswerReturnsAsNull() throws Exception {
    Object[] seen = {"nothing"};
    // Overrides one method to record the request the Stub passes in. seen starts as a marker, so a
    // call that never arrives leaves it non-null and fails the test.
    MifareReaderStandIn recording = new MifareReaderStandIn() {
      @Override
      public MifareCard cardClassicRead(MifareCardDataRequest cardDataRequest) {
        seen[0] = cardDataRequest;
        return null;
      }
    };
    IMifareCardReaderService remote = IMifareCardReaderService.Stub.asInterface(new RemoteBinder(recording));
    // A null request crosses as the 0 flag and reaches the reader as null, and the reader's null
    // MifareCard comes back the same way.
    assertNull(remote.cardClassicRead(null));
    assertNull(seen[0]);
  }

  @Test
  public void descriptorQueryIsAnsweredAndUnknownCodesAreNotHandled() throws Exception {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      assertTrue(binder.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0));
      assertEquals(IMifareCardReaderService.DESCRIPTOR, reply.readString());
      data.writeInterfaceToken(IMifareCardReaderService.DESCRIPTOR);
      // Code 10 has a valid token but no method, so onTransact falls through and transact returns
      // false.
      assertFalse(binder.transact(10, data, reply, 0));
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Test
  public void asInterfaceGivesNullTheLocalStubOrAProxy() throws Exception {
    assertNull(IMifareCardReaderService.Stub.asInterface(null));
    // The reader is a local Stub, so asInterface returns it as is instead of wrapping it.
    assertSame(reader, IMifareCardReaderService.Stub.asInterface(reader));
    assertNotSame(reader, service);
    assertSame(binder, service.asBinder());
    // Default answers every call with null or false and has no binder.
    IMifareCardReaderService.Default none = new IMifareCardReaderService.Default();
    assertNull(none.cardUuid());
    assertFalse(none.writeCard(new MifareCardWriteRequest(4, null, "00000000")));
    assertNull(none.asBinder());
  }
}
