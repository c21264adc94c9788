/*
 * Tests the raw payment service, whose steps return nothing and answer through the listener, by
 * checking the lines each callback adds to heard. setUp opens a session with a listener named app
 * before every test, so each test starts with a live session and an empty heard list. Cards enter
 * the field through presentCard on the terminal object, and waits for a card's removal run on a
 * second thread. The last tests cover null arguments, the descriptor query and asInterface.
 */
package com.calvotro.sdk.v3.payment.raw.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;
import android.os.Parcel;

import com.calvotro.sdk.v3.payment.raw.listener.IRawExtTransactionServiceListener;
import com.calvotro.sdk.v3.payment.raw.model.EntryMode;
import com.calvotro.sdk.v3.payment.raw.model.ExchangeContactlessRequest;
import com.calvotro.sdk.v3.payment.raw.model.FinishChipRequest;
import com.calvotro.sdk.v3.payment.raw.model.GetCardDataRequest;
import com.calvotro.sdk.v3.payment.raw.model.GoOnChipRequest;
import com.calvotro.sdk.v3.stubs.PaymentTerminalStandIn;
import com.calvotro.sdk.v3.stubs.RemoteBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each call goes from the app's Proxy through a RemoteBinder to the terminal's Stub, and each
 * answer from the listener's Proxy through another RemoteBinder to the app's listener Stub.
 */
@RunWith(RobolectricTestRunner.class)
public class IRawExtTransactionServiceTest {
  private static final String PAN = "5413330089020011";

  /**
   * The listener Stubs fill this list and the assertions read it. JUnit builds a new test instance
   * for each test, so every test starts with a fresh list.
   */
  private final List<String> heard = new ArrayList<>();
  private PaymentTerminalStandIn terminal;
  private IBinder binder;
  private IRawExtTransactionService service;

  /** The app's own listener, which writes down what it hears under its name. */
  private IRawExtTransactionServiceListener.Stub app(String name) {
    // Each line starts with the listener's name, so a test can tell which session's listener heard
    // an answer.
    return new IRawExtTransactionServiceListener.Stub() {
      @Override
      public void onCheckEvent(EntryMode entryMode) {
        heard.add(name + " checkEvent " + entryMode);
      }

      @Override
      public void onGetCardData(String pan, String cardholderName, String expirationDate) {
        heard.add(name + " cardData " + pan + " " + cardholderName + " " + expirationDate);
      }

      @Override
      public void onGetPinForSwipe(String pinBlock) {
        heard.add(name + " pinBlock " + pinBlock);
      }

      @Override
      public void onGoOnChip(boolean online) {
        heard.add(name + " online " + online);
      }

      @Override
      public void onFinishChip(boolean approved) {
        heard.add(name + " approved " + approved);
      }

      @Override
      public void onExchangeContactless(String response) {
        heard.add(name + " response " + response);
      }
    };
  }

  /** The app's listener, as the terminal's process sees it: a Proxy behind its own binder. */
  private IRawExtTransactionServiceListener listener(String name) {
    // Wrapping the Stub in a RemoteBinder makes asInterface build a Proxy, so each callback
    // crosses a Parcel before it reaches the Stub.
    return IRawExtTransactionServiceListener.Stub.asInterface(new RemoteBinder(app(name)));
  }

  @Before
  public void setUp() throws Exception {
    // 5000 is the floor limit in cents that goOnChip compares against.
    terminal = new PaymentTerminalStandIn(Map.of("serial", "T-1001", "currency", "EUR"), 5000);
    binder = new RemoteBinder(terminal);
    service = IRawExtTransactionService.Stub.asInterface(binder);
    service.openSession(listener("app"));
  }

  @Test
  public void aNewSessionSendsTheAnswersToItsOwnListener() throws Exception {
    terminal.presentCard(EntryMode.CHIP, PAN, "DOE/JANE", "2812");
    service.getCardData(new GetCardDataRequest(100));
    service.closeSession();
    // The second getCardData answer goes only to the new listener, so closeSession followed by
    // openSession replaces where answers are sent.
    service.openSession(listener("other"));
    service.getCardData(new GetCardDataRequest(100));
    assertEquals(Arrays.asList("app cardData " + PAN + " DOE/JANE 2812", "other cardData " + PAN + " DOE/JANE 2812"), heard);
  }

  @Test
  public void getInfoAnswersTheTerminalsInfoAndANullMapAsNull() throws Exception {
    assertEquals(Map.of("serial", "T-1001", "currency", "EUR"), service.getInfo());
    // Built with a null info map, which must come back as null and not as an empty map.
    IRawExtTransactionService none = IRawExtTransactionService.Stub.asInterface(new RemoteBinder(new PaymentTerminalStandIn(null, 0)));
    assertNull(none.getInfo());
  }

  @Test
  public void checkEventIsAnsweredOnceACardComesByOneOfTheModes() throws Exception {
    service.checkEvent(Arrays.asList(EntryMode.CHIP, EntryMode.CONTACTLESS), 1500);
    // A swiped card is not one of the modes asked for, so no checkEvent answer follows.
    terminal.presentCard(EntryMode.MAGNETIC_STRIPE, PAN, "DOE/JANE", "2812");
    assertTrue(heard.isEmpty());
    terminal.presentCard(EntryMode.CONTACTLESS, PAN, "DOE/JANE", "2812");
    assertEquals(Arrays.asList("app checkEvent CONTACTLESS"), heard);
  }

  @Test
  public void getCardDataAnswersTheCardsData() throws Exception {
    terminal.presentCard(EntryMode.MAGNETIC_STRIPE, PAN, "DOE/JANE", "2812");
    service.getCardData(new GetCardDataRequest(1500));
    assertEquals(Arrays.asList("app cardData " + PAN + " DOE/JANE 2812"), heard);
  }

  @Test
  public void getPinForSwipeAnswersTheFormat0PinBlock() throws Exception {
    terminal.presentCard(EntryMode.MAGNETIC_STRIPE, PAN, "DOE/JANE", "2812");
    // presentCard and typePin must both come before getPinForSwipe, since the answer is built from
    // the card in the field and the typed PIN.
    terminal.typePin("9876");
    service.getPinForSwipe();
    assertEquals(Arrays.asList("app pinBlock 049845CFF76FDFFE"), heard);
  }

  @Test
  public void chipGoesOnlineAboveTheFloorLimitAndFinishesByResponseCode() throws Exception {
    terminal.presentCard(EntryMode.CHIP, PAN, "DOE/JANE", "2812");
    // With the floor limit at 5000, an amount of 5000 is not above it and stays offline, while
    // 5001 is one cent over and goes online.
    service.goOnChip(new GoOnChipRequest(5000));
    service.goOnChip(new GoOnChipRequest(5001));
    // The tests expect "00" to approve and "51" to decline.
    service.finishChip(new FinishChipRequest("00"));
    service.finishChip(new FinishChipRequest("51"));
    assertEquals(Arrays.asList("app online false", "app online true", "app approved true", "app approved false"), heard);
  }

  /** Calls waitForCardRemoval on another thread and returns once that call waits. */
  private FutureTask<Void> waitingForRemoval() throws Exception {
    FutureTask<Void> task = new FutureTask<>(() -> {
      service.waitForCardRemoval();
      return null;
    });
    Thread thread = new Thread(task);
    thread.start();
    // Spins until the new thread parks inside the wait, so a removal or cancel cannot come before
    // the wait begins.
    while (thread.getState() != Thread.State.WAITING)
      Thread.sleep(5);
    return task;
  }

  @Test
  public void cardRemovalAndCancelEndTheWaits() throws Exception {
    terminal.presentCard(EntryMode.CHIP, PAN, "DOE/JANE", "2812");
    FutureTask<Void> removal = waitingForRemoval();
    terminal.removeCard();
    // get rethrows anything the wait threw, and times out after five seconds if removal never woke
    // it.
    removal.get(5, TimeUnit.SECONDS);

    terminal.presentCard(EntryMode.CHIP, PAN, "DOE/JANE", "2812");
    FutureTask<Void> cancelled = waitingForRemoval();
    // Arms a contactless wait so the test can show that cancelTransaction drops it as well.
    service.checkEvent(Arrays.asList(EntryMode.CONTACTLESS), 1500);
    service.cancelTransaction();
    cancelled.get(5, TimeUnit.SECONDS);
    // A contactless card presented after the cancel brings no onCheckEvent, which shows the armed
    // wait was dropped.
    terminal.presentCard(EntryMode.CONTACTLESS, PAN, "DOE/JANE", "2812");
    assertTrue(heard.isEmpty());
  }

  @Test
  public void exchangeContactlessAnswersTheCardsResponse() throws Exception {
    // Sets the card's reply to that one command. The second exchange shows that a command with no
    // set reply gets "6D00" instead.
    terminal.answer("00A404000E325041592E5359532E444446303100", "6F3BE988D56EE949BBF2678D46FDF0825174192F7854");
    service.exchangeContactless(new ExchangeContactlessRequest("00A404000E325041592E5359532E444446303100"));
    service.exchangeContactless(new ExchangeContactlessRequest("80A8000002830000"));
    assertEquals(Arrays.asList("app response 6F3BE988D56EE949BBF2678D46FDF0825174192F7854", "app response 6D00"), heard);
  }

  @Test
  public void nullListenerListAndRequestArriveAsNull() throws Exception {
    List<Object> seen = new ArrayList<>();
    // Records what the Stub passes to each overridden method, so the arguments can be checked
    // after they cross the binder.
    PaymentTerminalStandIn recording = new PaymentTerminalStandIn(null, 0) {
      @Override
      public void openSession(IRawExtTransactionServiceListener listener) {
        seen.add(listener);
      }

      @Override
      public void checkEvent(List<EntryMode> entryModes, int amount) {
        seen.add(entryModes);
        seen.add(amount);
      }

      @Override
      public void goOnChip(GoOnChipRequest request) {
        seen.add(request);
      }
    };
    IRawExtTransactionService remote = IRawExtTransactionService.Stub.asInterface(new RemoteBinder(recording));
    remote.openSession(null);
    remote.checkEvent(null, 1500);
    remote.goOnChip(null);
    // The null list crosses as null and not as an empty list, and the amount beside it crosses
    // unchanged.
    assertEquals(Arrays.asList(null, null, 1500, null), seen);
  }

  @Test
  public void descriptorQueryIsAnsweredAndUnknownCodesAreNotHandled() throws Exception {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      assertTrue(binder.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0));
      assertEquals(IRawExtTransactionService.DESCRIPTOR, reply.readString());
      data.writeInterfaceToken(IRawExtTransactionService.DESCRIPTOR);
      // This code has a valid token but no method, so transact returns false.
      assertFalse(binder.transact(IBinder.FIRST_CALL_TRANSACTION + 11, data, reply, 0));
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Test
  public void asInterfaceGivesNullTheLocalStubOrAProxy() throws Exception {
    assertNull(IRawExtTransactionService.Stub.asInterface(null));
    // The terminal is a local Stub, so asInterface returns it as is.
    assertSame(terminal, IRawExtTransactionService.Stub.asInterface(terminal));
    assertNotSame(terminal, service);
    assertSame(binder, service.asBinder());
    IRawExtTransactionServiceListener.Stub app = app("app");
    assertNull(IRawExtTransactionServiceListener.Stub.asInterface(null));
    assertSame(app, IRawExtTransactionServiceListener.Stub.asInterface(app));
    IRawExtTransactionServiceListener proxy = listener("proxy");
    // A Proxy's asBinder returns the RemoteBinder it wraps, not the Proxy itself.
    assertNotSame(proxy, proxy.asBinder());
    // Default answers null and has no binder.
    assertNull(new IRawExtTransactionService.Default().getInfo());
    assertNull(new IRawExtTransactionService.Default().asBinder());
  }
}
