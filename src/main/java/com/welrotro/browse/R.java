package com.welrotro.browse;

public final class R {
	public static final class dimen {
		public static final int activity_horizontal_margin=0x7f090000;
		public static final int standard_padding=0x7f090001;
		public static final int half_padding=0x7f090002;

		public dimen() {}
	}

	public static final class color {
		public static final int possible_result_points=0x7f060003;
		public static final int result_view=0x7f060001;
		public static final int viewfinder_mask=0x7f060002;

		public color() {}
	}

	public static final class string {
		public static final int scan_text=0x7f070001;

		public string() {}
	}

	public static final class layout {
		public static final int activity_capture=0x7f030004;

		public layout() {}
	}

	public static final class id {
		public static final int about_version_code = 0x7f0a0002;
		public static final int webview = 0x7f0a0001;
		public static final int gridview = 0x7f0a0000;
		public static final int split = 0x7f0a0003;
		public static final int preview_view;
		public static final int viewfinder_view;

		static {
			preview_view=0x7f0a002b;
			viewfinder_view=0x7f0a002c;
		}

		public id() {}
	}

	public static final class raw {
		public static final int beep;

		static {
			beep=0x7f050000;
		}

		public raw() {}
	}
}
