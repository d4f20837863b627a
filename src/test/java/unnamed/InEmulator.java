package unnamed;

import org.junit.BeforeClass;

import com.phoenix.phoenixdances.Emu;

/** Every case class runs with the game's MIDlet started in the emulator, also when run alone. */
public abstract class InEmulator {
	@BeforeClass
	public static void boot() {
		Emu.start();
	}
}
