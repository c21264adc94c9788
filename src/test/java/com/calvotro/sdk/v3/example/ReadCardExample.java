/*
 * Walks an app through both services and prints what comes back, with no assertions. The Mifare
 * half opens a session, reads the UID, reads block 1, writes it, reads it again and closes. The
 * payment half registers a listener, waits for a chip or contactless card, then reads card data,
 * decides whether to go online and finishes the chip, with every answer arriving as a printed
 * callback.
 */
package com.calvotro.sdk.v3.example;

import com.calvotro.sdk.v3.mifare.model.MifareCardDataRequest;
import com.calvotro.sdk.v3.mifare.model.MifareCardWriteRequest;
import com.calvotro.sdk.v3.mifare.service.IMifareCardReaderService;
import com.calvotro.sdk.v3.payment.raw.listener.IRawExtTransactionServiceListener;
import com.calvotro.sdk.v3.payment.raw.model.EntryMode;
import com.calvotro.sdk.v3.payment.raw.model.FinishChipRequest;
import com.calvotro.sdk.v3.payment.raw.model.GetCardDataRequest;
import com.calvotro.sdk.v3.payment.raw.model.GoOnChipRequest;
import com.calvotro.sdk.v3.payment.raw.service.IRawExtTransactionService;
import com.calvotro.sdk.v3.stubs.MifareReaderStandIn;
import com.calvotro.sdk.v3.stubs.PaymentTerminalStandIn;
import com.calvotro.sdk.v3.stubs.RemoteBinder;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An app's use of the SDK, on Robolectric with the stand-ins from stubs/ for the terminal:
 * mvn -B -q test -Dtest=ReadCardExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReadCardExample {
  @Test
  public void run() throws Exception {
    // A Mifare Classic card with one sector: blocks 0 to 2, then the trailer with key A.
    MifareReaderStandIn reader = new MifareReaderStandIn();
    // 64 bytes make four 16-byte blocks, which is one sector. Every byte starts at zero, so block
    // 1 holds zeros before the write.
    byte[] memory = new byte[64];
    // Bytes 48 to 53 are the first six bytes of block 3, the trailer, where key A sits. They match
    // the twelve-digit hex key passed to the reads and the write below.
    Arrays.fill(memory, 48, 54, (byte) 0xFF);
    reader.present("04A2B3C4D5E680", memory);

    // Wrapping the reader in a RemoteBinder makes asInterface return a Proxy, so every call below
    // crosses a Parcel.
    IMifareCardReaderService cards = IMifareCardReaderService.Stub.asInterface(new RemoteBinder(reader));
    // The service test shows reads giving null and writes giving false once the session is closed,
    // so the calls below must come after this one.
    cards.openSession();
    System.out.println("UID: " + cards.cardUuid().getUuid());
    System.out.println("block 1: " + cards.cardClassicRead(new MifareCardDataRequest(1, "FFFFFFFFFFFF")).getData());
    // Prints the write's boolean result. The 32 hex digits fill the 16-byte block.
    System.out.println("written: " + cards.writeCard(new MifareCardWriteRequest(1, "FFFFFFFFFFFF", "48656C6C6F2C20636172642100000000")));
    System.out.println("block 1: " + cards.cardClassicRead(new MifareCardDataRequest(1, "FFFFFFFFFFFF")).getData());
    cards.closeSession();

    // A chip payment of 12.50 on a terminal whose floor limit is 50.00.
    PaymentTerminalStandIn terminal = new PaymentTerminalStandIn(Map.of("serial", "T-1001"), 5000);
    IRawExtTransactionService payment = IRawExtTransactionService.Stub.asInterface(new RemoteBinder(terminal));
    IRawExtTransactionServiceListener.Stub listener = new IRawExtTransactionServiceListener.Stub() {
      @Override
      public void onCheckEvent(EntryMode entryMode) {
        System.out.println("card presented: " + entryMode);
      }

      @Override
      public void onGetCardData(String pan, String cardholderName, String expirationDate) {
        System.out.println("card: " + pan + " " + cardholderName + " " + expirationDate);
      }

      @Override
      public void onGetPinForSwipe(String pinBlock) {
        System.out.println("PIN block: " + pinBlock);
      }

      @Override
      public void onGoOnChip(boolean online) {
        System.out.println("online: " + online);
      }

      @Override
      public void onFinishChip(boolean approved) {
        System.out.println("approved: " + approved);
      }

      @Override
      public void onExchangeContactless(String response) {
        System.out.println("response: " + response);
      }
    };
    // The listener is wrapped too, so the terminal calls back through a Proxy.
    payment.openSession(IRawExtTransactionServiceListener.Stub.asInterface(new RemoteBinder(listener)));
    // This only arms the wait; onCheckEvent fires when presentCard below shows a chip card.
    payment.checkEvent(Arrays.asList(EntryMode.CHIP, EntryMode.CONTACTLESS), 1250);
    terminal.presentCard(EntryMode.CHIP, "5413330089020011", "DOE/JANE", "2812");
    payment.getCardData(new GetCardDataRequest(1250));
    payment.goOnChip(new GoOnChipRequest(1250));
    payment.finishChip(new FinishChipRequest("00"));
    terminal.removeCard();
    // The card was removed on the line before, which lets this wait return instead of blocking the
    // example.
    payment.waitForCardRemoval();
    payment.closeSession();
  }
}
