package com.brabetor.client.access;

import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.GUIInternalFrame;

/**
 * Use the create methods to build a MoAccess for Production code. <br>
 * Use initialiseOnlyForTests to make the create methods return a given MoAccess in tests
 */
public class MoAccessFactory {

	/**
	 * Static entry points forward to this single private instance.
	 */
	private static final MoAccessFactory moAccessFactory = new MoAccessFactory();
	private static MoAccess moAccessForTest = null;

	public static MoAccess create(final BOneContext bOneContext) {
		// Once a test access is set, both create methods ignore their arguments until it is
		// removed.
		if (moAccessForTest != null) { // always return the mo access used for
										// tests
			return moAccessForTest;
		}
		return moAccessFactory.createMoAccess(bOneContext);
	}

	public static MoAccess create(final BOneContext bOneContext, final GUIInternalFrame parentFrame) {
		if (moAccessForTest != null) { // always return the mo access used for
										// tests
			return moAccessForTest;
		}
		return moAccessFactory.createMoAccess(bOneContext, parentFrame);
	}

	private MoAccessFactory() {
		super();
	}

	/** Use that method to initialise ONLY for test */
	public static void initialiseOnlyForTests(final MoAccess moAccessForTest) {
		MoAccessFactory.moAccessForTest = moAccessForTest;
	}

	/**
	 * Tests must call this afterwards, or later code keeps receiving the test access through the
	 * static field.
	 */
	public static void removeMoAccessSingletonOnlyForTest() {
		MoAccessFactory.moAccessForTest = null;
	}

	private MoAccess createMoAccess(final BOneContext bOneContext) {
		// This variant keeps the empty audit provider, so no audit comment is ever asked for.
		final DataAttribInfoProvider dataAttribInfoProvider = DataAttribInfoProviderBuilder.init(bOneContext).withMoService(bOneContext.getMoService()).withUserMo(bOneContext.getUserMo()).create();
		return new MoAccessProxy(dataAttribInfoProvider);
	}

	private MoAccess createMoAccess(final BOneContext bOneContext, final GUIInternalFrame parentFrame) {
		// Attaches the audit comment dialog to the given frame.
		final DataAttribInfoProvider dataAttribInfoProvider = DataAttribInfoProviderBuilder.init(bOneContext).withAuditCommentDialog(parentFrame).withMoService(bOneContext.getMoService()).withUserMo(bOneContext.getUserMo()).create();
		return new MoAccessProxy(dataAttribInfoProvider);
	}
}
