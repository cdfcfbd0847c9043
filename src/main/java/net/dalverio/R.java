package net.dalverio;

public final class R {
	public static final class attr {
	}

	public static final class drawable {
		public static final int bat = 0x7f020000;
		public static final int bee = 0x7f020001;
		public static final int cat = 0x7f020002;
		public static final int chicken = 0x7f020003;
		public static final int cow = 0x7f020004;
		public static final int dog = 0x7f020005;
		public static final int elephant = 0x7f020006;
		public static final int flamingo = 0x7f020007;
		public static final int foal = 0x7f020008;
		public static final int giraffe = 0x7f020009;
		public static final int goat = 0x7f02000a;
		public static final int hippo = 0x7f02000b;
		public static final int horse = 0x7f02000c;
		public static final int ic_launcher_say_it = 0x7f02000d;
		public static final int kitten = 0x7f02000e;
		public static final int lamb = 0x7f02000f;
		public static final int lion = 0x7f020010;
		public static final int mole = 0x7f020011;
		public static final int monkey = 0x7f020012;
		public static final int mouse = 0x7f020013;
		public static final int pig = 0x7f020014;
		public static final int puppy = 0x7f020015;
		public static final int rhino = 0x7f020016;
		public static final int sheep = 0x7f020017;
		public static final int snake = 0x7f020018;
		public static final int tiger = 0x7f020019;
		public static final int zebra = 0x7f02001a;
	}

	public static final class id {
		public static final int container = 0x7f050002;
		public static final int gallery = 0x7f050003;
		public static final int label1 = 0x7f050004;
		public static final int label2 = 0x7f050005;
		public static final int voice_recog_disable = 0x7f050000;
		public static final int voice_recog_enable = 0x7f050001;
	}

	public static final class layout {
		public static final int main = 0x7f030000;
	}

	public static final class raw {
		public static final int a = 0x7f040000;
		public static final int a_ = 0x7f040001;
		public static final int b = 0x7f040002;
		public static final int b_ = 0x7f040003;
		public static final int bat = 0x7f040004;
		public static final int bee = 0x7f040005;
		public static final int c = 0x7f040006;
		public static final int c_ = 0x7f040007;
		public static final int cat = 0x7f040008;
		public static final int chicken = 0x7f040009;
		public static final int correct = 0x7f04000a;
		public static final int cow = 0x7f04000b;
		public static final int d = 0x7f04000c;
		public static final int d_ = 0x7f04000d;
		public static final int dog = 0x7f04000e;
		public static final int e = 0x7f04000f;
		public static final int e_ = 0x7f040010;
		public static final int elephant = 0x7f040011;
		public static final int f = 0x7f040012;
		public static final int f_ = 0x7f040013;
		public static final int flamingo = 0x7f040014;
		public static final int foal = 0x7f040015;
		public static final int g = 0x7f040016;
		public static final int g_ = 0x7f040017;
		public static final int giraffe = 0x7f040018;
		public static final int goat = 0x7f040019;
		public static final int h = 0x7f04001a;
		public static final int h_ = 0x7f04001b;
		public static final int hippo = 0x7f04001c;
		public static final int horse = 0x7f04001d;
		public static final int i = 0x7f04001e;
		public static final int i_ = 0x7f04001f;
		public static final int incorrect = 0x7f040020;
		public static final int j = 0x7f040021;
		public static final int j_ = 0x7f040022;
		public static final int k = 0x7f040023;
		public static final int k_ = 0x7f040024;
		public static final int kitten = 0x7f040025;
		public static final int l = 0x7f040026;
		public static final int l_ = 0x7f040027;
		public static final int lamb = 0x7f040028;
		public static final int lion = 0x7f040029;
		public static final int m = 0x7f04002a;
		public static final int m_ = 0x7f04002b;
		public static final int mole = 0x7f04002c;
		public static final int monkey = 0x7f04002d;
		public static final int mouse = 0x7f04002e;
		public static final int n = 0x7f04002f;
		public static final int n_ = 0x7f040030;
		public static final int o = 0x7f040031;
		public static final int o_ = 0x7f040032;
		public static final int p = 0x7f040033;
		public static final int p_ = 0x7f040034;
		public static final int pig = 0x7f040035;
		public static final int puppy = 0x7f040036;
		public static final int q = 0x7f040037;
		public static final int q_ = 0x7f040038;
		public static final int r = 0x7f040039;
		public static final int r_ = 0x7f04003a;
		public static final int rhino = 0x7f04003b;
		public static final int s = 0x7f04003c;
		public static final int s_ = 0x7f04003d;
		public static final int sheep = 0x7f04003e;
		public static final int snake = 0x7f04003f;
		public static final int t = 0x7f040040;
		public static final int t_ = 0x7f040041;
		public static final int tiger = 0x7f040042;
		public static final int u = 0x7f040043;
		public static final int u_ = 0x7f040044;
		public static final int v = 0x7f040045;
		public static final int v_ = 0x7f040046;
		public static final int w = 0x7f040047;
		public static final int w_ = 0x7f040048;
		public static final int wrong = 0x7f040049;
		public static final int x = 0x7f04004a;
		public static final int x_ = 0x7f04004b;
		public static final int y = 0x7f04004c;
		public static final int y_ = 0x7f04004d;
		public static final int z = 0x7f04004e;
		public static final int z_ = 0x7f04004f;
		public static final int zebra = 0x7f040050;
	}

	public static final class string {
		public static final int app_name = 0x7f060000;
		public static final int disable_voice_recog = 0x7f060001;
		public static final int enable_voice_recog = 0x7f060002;
	}

	public static final class style {
		public static final int shadow = 0x7f070000;
	}

	public static final class styleable {
		public static final int[] Animal = { android.R.attr.galleryItemBackground
		};
		public static final int Animal_android_galleryItemBackground = 0;
	}
}
