/*
 * Example of the server libraries, the calculators (com.brabetor.calculator) and the plug-in API
 * (com.telsaren.brabetor.bone.plugin); no start of
 * the program calls them. Not part of the program.
 */
package examples;

import com.brabetor.calculator.chaining.PluginCaller;
import com.brabetor.core.message.Message;
import com.brabetor.functionaltools.calculationoptions.EquityOptions;
import com.brabetor.functionaltools.irr.IrrFormula;
import com.brabetor.functionaltools.tech.DummyParamManager;
import com.brabetor.maths.MathUtils;
import com.brabetor.treatments.TechnicalMessageHandler;
import com.telsaren.brabetor.bone.plugin.api.feature.AlgorithmStep;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Date;

import org.igfay.jfig.JFig;

/**
 * Usage: {@code CalculatorsExample <begin value> <end value> <cash flow>... [--plugins <folder>]}.
 * Prints the performance between the two values ({@link MathUtils#computePerf}) and the IRR of the
 * cash flows, one a year from the first ({@link IrrFormula#compute}), or the calculator's message
 * when it finds none. Given a folder, runs the plug-ins of its jars ({@link PluginCaller}) at the
 * EQA_Elementary step for one set of parameters; what they answer is logged on the console.
 */
public class CalculatorsExample {

	public static void main(String[] args) {
		int pluginsOption = Arrays.asList(args).indexOf("--plugins");
		int numberCount = pluginsOption < 0 ? args.length : pluginsOption;
		if (numberCount < 2) {
			System.out.println("Usage: CalculatorsExample <begin value> <end value> <cash flow>... [--plugins <folder>]");
			return;
		}
		System.out.println("Performance: " + MathUtils.computePerf(Double.parseDouble(args[0]), Double.parseDouble(args[1])));

		double[] cashFlows = new double[numberCount - 2];
		double[] years = new double[cashFlows.length];
		for (int i = 0; i < cashFlows.length; i++) {
			cashFlows[i] = Double.parseDouble(args[i + 2]);
			years[i] = i;
		}
		TechnicalMessageHandler messages = new TechnicalMessageHandler() {
			@Override
			public void log(Message message) {
				System.out.println(message);
			}

			@Override
			public void log(Message message, Date beginDate, Date endDate) {
				log(message);
			}

			@Override
			public void log(Message message, Exception exception) {
				log(message);
			}

			@Override
			public void log(Message message, Exception exception, Date beginDate, Date endDate) {
				log(message);
			}

			@Override
			public void flush(boolean close) {
			}
		};
		IrrFormula.IrrResult irr = IrrFormula.compute(cashFlows, years, Math.max(1, 365 * (cashFlows.length - 1)), messages, new DummyParamManager());
		if (irr.isFound()) {
			System.out.println("IRR: " + irr.getAnnualizedIrr());
		}

		if (pluginsOption >= 0 && pluginsOption + 1 < args.length) {
			// the plug-ins' own logs and the loader's, on the console
			System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
			System.setProperty("org.apache.logging.log4j.simplelog.level", "DEBUG");
			JFig.getInstance().setConfigurationValue("properties", "com.brabetor.plugin.resource.path", args[pluginsOption + 1]);
			// the equity options of one calculation: Java plug-ins enabled, no other option set
			EquityOptions options = (EquityOptions) Proxy.newProxyInstance(EquityOptions.class.getClassLoader(), new Class<?>[]{EquityOptions.class},
					(proxy, method, arguments) -> "isEnableJavaPlugin".equals(method.getName()) ? Boolean.TRUE
							: method.getReturnType().isPrimitive() ? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null);
			PluginCaller pluginCaller = PluginCaller.create(options);
			pluginCaller.addParameters(AlgorithmStep.EQA_Elementary, 1, 1, 1, new Date(), new Date());
			pluginCaller.callPlugin(AlgorithmStep.EQA_Elementary);
		}
	}
}
