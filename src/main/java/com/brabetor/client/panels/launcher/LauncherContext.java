/*
 * Describes where the launcher runs through three flags: inside a workflow, for total return, and
 * for KIID. It also provides hasPeriodSelection, which DatesAndPeriodsPanel reads to decide
 * whether to build period rows at all. The seven constants cover the GUI and workflow variants of
 * each use, and only the two asset-allocation contexts turn period selection off.
 */
package com.brabetor.client.panels.launcher;

public interface LauncherContext
{
	public boolean isForWorkflow();

	public boolean isForTotalReturn();

	public boolean isForKiid();

	/**
	 * Defaults to true, so a context keeps its period rows unless it overrides this.
	 */
	default public boolean hasPeriodSelection()
	{
		return true;
	}

	public static final LauncherContext ATTRIB_GUI = new LauncherContext()
	{
		@Override
		public boolean isForWorkflow()
		{
			return false;
		}

		@Override
		public boolean isForTotalReturn()
		{
			return false;
		}

		@Override
		public boolean isForKiid()
		{
			return false;
		}

	};
	public static final LauncherContext ATTRIB_WORKFLOW = new LauncherContext()
	{
		@Override
		public boolean isForWorkflow()
		{
			return true;
		}

		@Override
		public boolean isForTotalReturn()
		{
			return false;
		}

		@Override
		public boolean isForKiid()
		{
			return false;
		}
	};

	public static final LauncherContext ASSET_ALLOCATION_GUI = new LauncherContext()
	{
		@Override
		public boolean isForWorkflow()
		{
			return false;
		}

		@Override
		public boolean isForTotalReturn()
		{
			return false;
		}

		@Override
		public boolean isForKiid()
		{
			return false;
		}

		// Without period selection, the date panels show only dates, and their period getters
		// cannot be used.
		@Override
		public boolean hasPeriodSelection()
		{
			return false;
		}
	};
	public static final LauncherContext ASSET_ALLOCATION_WORKFLOW = new LauncherContext()
	{
		@Override
		public boolean isForWorkflow()
		{
			// Workflow contexts make the date panels skip laying out their date widgets.
			return true;
		}

		@Override
		public boolean isForTotalReturn()
		{
			return false;
		}

		@Override
		public boolean isForKiid()
		{
			return false;
		}

		@Override
		public boolean hasPeriodSelection()
		{
			return false;
		}
	};

	public static final LauncherContext TRS_GUI = new LauncherContext()
	{
		@Override
		public boolean isForWorkflow()
		{
			return false;
		}

		@Override
		public boolean isForTotalReturn()
		{
			return true;
		}

		@Override
		public boolean isForKiid()
		{
			return false;
		}

	};

	public static final LauncherContext TRS_WORKFLOW = new LauncherContext()
	{
		@Override
		public boolean isForWorkflow()
		{
			return true;
		}

		@Override
		public boolean isForTotalReturn()
		{
			return true;
		}

		@Override
		public boolean isForKiid()
		{
			return false;
		}

	};

	/**
	 * The only context with all three flags true; a KIID launch also counts as total return.
	 */
	public static final LauncherContext KIID_WORKFLOW = new LauncherContext()
	{
		@Override
		public boolean isForWorkflow()
		{
			return true;
		}

		@Override
		public boolean isForTotalReturn()
		{
			return true;
		}

		@Override
		public boolean isForKiid()
		{
			return true;
		}

	};
}
