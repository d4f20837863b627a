package com.phoenix.phoenixdances;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

import unnamed.ExitCases;
import unnamed.GameSceneCases;
import unnamed.MathAndKeyCases;
import unnamed.NameEntryCases;
import unnamed.PurchaseCases;
import unnamed.RankingCases;
import unnamed.StageCases;
import unnamed.StartAndMenuCases;

/**
 * All cases share one emulator in this JVM, so they run in this order: the start screen first,
 * the seeded ranking before name entry writes to it, and Exit, which ends the MIDlet, last.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({ StartAndMenuCases.class, MathAndKeyCases.class, RankingCases.class, NameEntryCases.class,
		PurchaseCases.class, GameSceneCases.class, StageCases.class,
		ExitCases.class })
public class GameSuiteTest {
}
