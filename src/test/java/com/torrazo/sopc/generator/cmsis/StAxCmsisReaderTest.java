/*
 * Reads uart.svd through StAxCmsisReader by dot-separated element paths, parseOne giving a single
 * value and parseAll every match, with each read moving forward through the stream.
 */
package com.torrazo.sopc.generator.cmsis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;

public class StAxCmsisReaderTest {

	private StAxCmsisReader open() throws Exception {
		InputStream in = getClass().getResourceAsStream("uart.svd");
		return new StAxCmsisReader(in);
	}

	@Test
	public void readsValuesByDotSeparatedPath() throws Exception {
		StAxCmsisReader reader = open();
		assertEquals("uart_device", reader.parseOne("device.name"));
		assertEquals("0x40000000", reader.parseOne("device.peripherals.peripheral.baseAddress"));
		assertEquals(Arrays.asList("DATA", "STATUS"),
				reader.parseAll("device.peripherals.peripheral.registers.register.name"));
		// The reader has already passed device.name, so asking for it again yields null.
		assertNull(reader.parseOne("device.name"));
		reader.closeStream();
	}
}
