/*
 * Opens an internal frame in a GUIApplication when a menu command runs. The static factories pair
 * a FrameBuilder with a cardinality. The builder is either one passed in or a default that creates
 * an instance of a given frame class by reflection. With ONE, a new frame is built only when the
 * application's showInternalFrame for the name returns false; MANY builds a new one each time.
 * execute names the frame through getFrameName, applies the optional title and icon, adds the
 * frame to the application, then restores its preferences if it is a GUIInternalFrame. Any
 * exception inside execute is logged, not rethrown.
 */
package com.brabetor.gui.menus.functors;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIApplication;
import com.brabetor.gui.GUIInternalFrame;
import com.brabetor.gui.menus.ActionFunctor;
import com.brabetor.gui.menus.FrameBuilder;

import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;

import javax.swing.Icon;
import javax.swing.JInternalFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Frame implements ActionFunctor {
		private static final Log log = LogFactory.getLog(Frame.class);
		/**
		 * Set through setCommandName. It is used in log messages and as the frame name when the
		 * builder's context gives no name.
		 */
		private String command;

		private final FrameBuilder builder;
		private final Cardinality cardinality;
		/**
		 * Optional override; when null, the frame keeps whatever title the builder gave it.
		 */
		private String title;
		private Icon icon;

		public static Frame single(Class frameClass) {
			return new Frame(new DefaultBuilder(frameClass), Cardinality.ONE);
		}

		public static Frame single(FrameBuilder builder) {
			return new Frame(builder, Cardinality.ONE);
		}

		public static Frame many(Class frameClass) {
			return new Frame(new DefaultBuilder(frameClass), Cardinality.MANY);
		}

		public static Frame many(FrameBuilder builder) {
			return new Frame(builder, Cardinality.MANY);
		}

		private Frame(FrameBuilder builder, Cardinality cardinality) {
			this.builder = builder;
			this.cardinality = cardinality;
		}

		public Frame setTitle(String title) {
			this.title = title;
			return this;
		}

		public Frame setIcon(Icon icon) {
			this.icon = icon;
			return this;
		}

		@Override
		public void setCommandName(String commandName) {
			this.command = commandName;
		}

		@Override
		public String getCommandName() {
			return command;
		}

		@Override
		public void execute(ManagedObject unitRight, ManagedObject screenCode,
				Icon actionIcon, GUIApplication application,
				ActionListener actionListener) {

			try {
				log.info("EXECUTE COMMAND: " + command);
				String name = getFrameName();
				// For ONE this check calls showInternalFrame, so an open frame with this name is
				// handled by the application and no new one is built. For MANY it is always false.
				if (!cardinality.isAlreadyOpened(application, name)) {
					JInternalFrame frame = builder.create(unitRight, screenCode, builder.getContext(), actionListener);
					frame.setName(name);
					if (title != null) {
						frame.setTitle(title);
					}
					// The action's icon is applied first so that an icon set through setIcon, when
					// not null, replaces it.
					frame.setFrameIcon(actionIcon);
					if (icon != null) {
						frame.setFrameIcon(icon);
					}
					// The frame is added to the application before preferences are restored, so
					// the restore acts on a frame that is already registered.
					application.addInternalFrame(frame);
					if (frame instanceof GUIInternalFrame) {
						GUIInternalFrame guiInternalFrame = (GUIInternalFrame)frame;
						guiInternalFrame.restoreComponentPreferences(guiInternalFrame.getScreenCode());
					}
				}
				else {
					// An already open frame is handed back to the builder to refresh; the default
					// builder does nothing with it.
					builder.updatePreviouslyOpened(application.getInternalFrameByName(name));
				}
			} catch (Exception e) {
				log.error("FAILED EXECUTE COMMAND: " + command, e);
			}
		}

		public String getFrameName() {
			FrameBuilder.Context context = builder.getContext();
			String name = context.getName();
			// The context's name wins; for example, with a null context name and command
			// "Customers", the frame is named "Customers".
			return name == null ? command : name;
		}

		private static interface Cardinality {
			Cardinality ONE = (application, name) -> application.showInternalFrame(name);
			Cardinality MANY = (application, name) -> false;
			boolean isAlreadyOpened(GUIApplication application, String name);
		}

		private static class DefaultBuilder implements FrameBuilder {
			private final Class frameClass;

			private DefaultBuilder(Class frameClass) {
				this.frameClass = frameClass;
			}

			@Override
			public  JInternalFrame create(ManagedObject unitRight, ManagedObject screenCode, Context context, ActionListener actionListener) throws Exception {
				Constructor ctor;
				boolean withRight = true;
				boolean withCode = false;
				try {
					ctor = frameClass.getConstructor(ManagedObject.class, ManagedObject.class);
					withCode = true;
				} catch (NoSuchMethodException e) {
					try {
						ctor = frameClass.getConstructor(ManagedObject.class);
					} catch (Exception e1) {
						ctor = frameClass.getConstructor();
						withRight = false;
					}
				}
				if (withRight && withCode) {
					return (JInternalFrame)ctor.newInstance(unitRight, screenCode);
				}
				if (withRight && !withCode) {
					return (JInternalFrame)ctor.newInstance(unitRight);
				}
				// Reached only through the no-arg constructor, so the frame gets neither unitRight
				// nor screenCode.
				log.error("Frame " + frameClass.getName()  + " is not built using a ctor(ManagedObject right). Rights are not updated");
				return (JInternalFrame)ctor.newInstance();
			}


			@Override
			public Context getContext() {
				return Context.NULL;
			}


			@Override
			public void updatePreviouslyOpened(JInternalFrame frame) {
			}
		}
	}
