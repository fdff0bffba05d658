/*
 * Runs a cannon-helper server plugin. onEnable records the singleton and checks which factions
 * classes are present, then builds the shared per-player maps and registers the commands and event
 * handlers as lambdas. Button and lever clicks fill location maps that /fire and /lever replay
 * through PowerableUtility, block hits walk an AdjustmentPanel through five setup steps, and
 * dispense events go to DispenserTag or a DispenserFireEvent. Primed TNT is stamped with the
 * faction tag of its source, and the explosion handler compares that stamp with the tag where it
 * explodes, both resolved reflectively by getFactionTag.
 */
package com.dorledor.cannoncore;

import com.google.common.collect.MapMaker;
import com.dorledor.cannoncore.cannon_speeds.CannonSpeeds;
import com.dorledor.cannoncore.cannon_speeds.DispenserFireEvent;
import com.dorledor.cannoncore.dispenser_tags.DispenserTag;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Dispenser;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.material.Button;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

public class CannonCore extends JavaPlugin implements Listener {

	/**
	 * Player UUID to the location of the last button that player pressed and saw powered; /fire
	 * reads it and drops entries whose block is no longer a button.
	 */
	private Map<UUID, Location> uuidBlockHashMap;
	/**
	 * Player UUID to the last lever whose data byte changed after that player's click; /lever
	 * reads it and drops entries whose block is no longer a lever.
	 */
	private Map<UUID, Location> uuidLeverBlockHashMap;
	/**
	 * Player UUID to the AdjustmentPanel being set up or used; the BlockDamageEvent handler
	 * advances it one step per hit.
	 */
	private Map<UUID, AdjustmentPanel> uuidAdjustmentPanelMap;

	private String serverVersion;

	private static CannonCore instance;

	/**
	 * The fields from here to PSValueOf cache reflective lookups made lazily by getFactionTag, so
	 * each class and method is resolved once and then reused for later explosions.
	 */
	private Class boardClass;

	private Method getInstance;
	private Object boardInstance;
	private Method getFactionAt;
	private Class FLocation;

	private Class PS;
	private Method PSValueOf;

	/**
	 * Set once in onEnable and never changed, so getFactionTag always takes the same branch and
	 * the shared caches above hold lookups for one layout only.
	 */
	private boolean massiveFactions;

	/**
	 * Returns the instance stored by onEnable; before that it is null.
	 */
	public static CannonCore get() {
		return instance;
	}

	/**
	 * Must run before loadOtherStuff, because the registered handlers and commands read the maps
	 * created here.
	 */
	private void loadEverything() {
		try { // Loading the actual server version
			Server server = Bukkit.getServer();
			Method serverHandle = server.getClass().getDeclaredMethod("getHandle");
			serverHandle.setAccessible(true);
			Object nmsServer = serverHandle.invoke(server);
			Class serverClass = nmsServer.getClass();
			String packageName = serverClass.getPackage().getName();
			String[] packageParts = packageName.split("\\.");
			// Takes the fourth dot-separated part of the server handle's package name; if
			// reflection fails or the name has fewer parts, the exception is logged and
			// serverVersion stays null.
			this.serverVersion = packageParts[3];
		} catch (Exception ex) {
			this.getLogger().info(ex.getLocalizedMessage());
		}

		// Guava's MapMaker.makeMap returns a concurrent map, which rejects null keys and values.
		this.uuidBlockHashMap = new MapMaker().makeMap();
		this.uuidAdjustmentPanelMap = new MapMaker().makeMap();
		this.uuidLeverBlockHashMap = new MapMaker().makeMap();
		// Writes the bundled config.yml only when none exists yet, so the features, dispenser_tags
		// and adjustment_panel sections read later come from that file.
		saveDefaultConfig();
	}


	@Override
	public void onEnable() {
		// Set first so CannonCore.get() already returns this plugin while the handlers below are
		// being registered.
		CannonCore.instance = this;
		try {
			// Probing one class decides which factions layout getFactionTag uses; only a
			// successful load sets massiveFactions.
			Class.forName("com.massivecraft.factions.TerritoryAccess");
			massiveFactions = true;
		} catch (ClassNotFoundException e) {
			massiveFactions = false;
		}
		this.loadEverything();
		this.loadOtherStuff();
	}

	private void loadOtherStuff() {
		this.getCommand("autoadjust").setExecutor((sender, command, label, args) -> {
			if (!(sender instanceof Player)) {
				sender.sendMessage("Command only usable by players");
				return true;
			}
			assert sender instanceof Player;
			Player player = (Player) sender;
			// Each subcommand needs exactly one argument; any other count or word falls through to
			// sendHelp.
			if (args.length == 1 && args[0].equalsIgnoreCase("setup")) {
				if (this.uuidAdjustmentPanelMap.containsKey(player.getUniqueId())) {
					this.uuidAdjustmentPanelMap.remove(player.getUniqueId());
					player.sendMessage(ChatColor.RED + "Reset your current setup");
				}
				// Setup always starts with a new panel built from the adjustment_panel config
				// section, so progress from an earlier setup is discarded.
				this.uuidAdjustmentPanelMap.put(player.getUniqueId(), new AdjustmentPanel(this.getConfig().getConfigurationSection("adjustment_panel")));
				player.sendMessage(ChatColor.GREEN + "You have entered adjustment mode, hit the block that is for min height [1/5]");
			} else if (args.length == 1 && args[0].equalsIgnoreCase("reset")) {
				if (this.uuidAdjustmentPanelMap.containsKey(player.getUniqueId())) {
					this.uuidAdjustmentPanelMap.remove(player.getUniqueId());
					player.sendMessage(ChatColor.RED + "Reset your current setup");
				} else {
					player.sendMessage(ChatColor.RED + "You have not adjustment setup!");
				}
			} else if (args.length == 1 && args[0].equalsIgnoreCase("info")) {
				if (this.uuidAdjustmentPanelMap.containsKey(player.getUniqueId())) {
					AdjustmentPanel adjustmentPanel = this.uuidAdjustmentPanelMap.get(player.getUniqueId());
					player.sendMessage(ChatColor.GREEN + "=================== ADJUSTMENT PANEL ===================");
					player.sendMessage(ChatColor.GREEN + "Setup: " + adjustmentPanel.isCanAdjust());
					player.sendMessage(ChatColor.GREEN + "Adjusts: " + adjustmentPanel.getAdjustedAmount());
					player.sendMessage(ChatColor.GREEN + "AdjustmentID: " + adjustmentPanel.getAdjustmentUUID());
					player.sendMessage(ChatColor.GREEN + "Minimum Height: " + (adjustmentPanel.getMinY() == null ? "Not Set" : "Set"));
					player.sendMessage(ChatColor.GREEN + "Maximum Height: " + (adjustmentPanel.getMaxY() == null ? "Not Set" : "Set"));
					player.sendMessage(ChatColor.GREEN + "Minimum Left/Right: " + (adjustmentPanel.getMinX() == null && adjustmentPanel.getMinZ() == null ? "Not Set" : "Set"));
					player.sendMessage(ChatColor.GREEN + "Maximum Left/Right: " + (adjustmentPanel.getMaxX() == null && adjustmentPanel.getMaxZ() == null ? "Not Set" : "Set"));
					player.sendMessage(ChatColor.GREEN + "========================================================");
				} else {
					player.sendMessage(ChatColor.RED + "You have not setup an adjustment panel");
				}
			} else if (args.length == 1 && args[0].equalsIgnoreCase("adjust")) {
				// Adjusting requires a finished setup; isCanAdjust only becomes true on the fifth
				// hit in the BlockDamageEvent handler.
				if (this.uuidAdjustmentPanelMap.containsKey(player.getUniqueId()) && this.uuidAdjustmentPanelMap.get(player.getUniqueId()).isCanAdjust()) {
					String[] location = this.uuidAdjustmentPanelMap.get(player.getUniqueId()).adjust();
					// adjust is read as returning at least two strings, which are shown to the
					// player as the two parts of the new location.
					player.sendMessage(ChatColor.GREEN + "Adjusted cannon successfully [" + location[0] + "] [" + location[1] + "]");
				} else {
					player.sendMessage(ChatColor.RED + "You do not meet the requirements to adjust");
				}
			} else {
				sendHelp(player);
			}
			return true;
		});
		// Walks a panel through its setup in strict order, one step per block hit: min height, max
		// height, min side, max side. Each hit is cancelled so the block is not damaged, and once
		// all four are set no branch matches and hits pass through normally.
		Bukkit.getPluginManager().registerEvent(BlockDamageEvent.class, this, EventPriority.LOW, (listener, e) -> {
			if (e instanceof BlockDamageEvent) {
				BlockDamageEvent event = (BlockDamageEvent) e;
				if (this.uuidAdjustmentPanelMap.containsKey(event.getPlayer().getUniqueId())) {
					AdjustmentPanel adjustmentPanel = this.uuidAdjustmentPanelMap.get(event.getPlayer().getUniqueId());
					if (adjustmentPanel.getMinY() == null) {
						// The setters return the panel itself, so the result is stored back under
						// the same player key.
						this.uuidAdjustmentPanelMap.put(event.getPlayer().getUniqueId(), adjustmentPanel.setMinY(event.getBlock()));
						event.getPlayer().sendMessage(ChatColor.GREEN + "Now hit the block that is max height [2/5]");
						event.setCancelled(true);
					} else if (adjustmentPanel.getMaxY() == null) {
						this.uuidAdjustmentPanelMap.put(event.getPlayer().getUniqueId(), adjustmentPanel.setMaxY(event.getBlock()));
						event.getPlayer().sendMessage(ChatColor.GREEN + "Now hit the block for the minimum left/right adjustment [3/5]");
						event.setCancelled(true);
					} else if (adjustmentPanel.getMinX() == null || adjustmentPanel.getMinZ() == null) {
						// The same block is used as both the minimum X and minimum Z point; step
						// four picks which axis counts.
						this.uuidAdjustmentPanelMap.put(event.getPlayer().getUniqueId(), adjustmentPanel.setMinX(event.getBlock()).setMinZ(event.getBlock()));
						event.getPlayer().sendMessage(ChatColor.GREEN + "Now hit the block for the maximum left/right adjustment [4/5]");
						event.setCancelled(true);
					} else if (adjustmentPanel.getMaxX() == null && adjustmentPanel.getMaxZ() == null) {
						// The axis is chosen by comparing Z: with the min block at z=10, a max
						// block at z=14 sets maxZ and Setting.Z, while a max block at z=10 sets
						// maxX and Setting.X.
						if (adjustmentPanel.getMinZ().getZ() != event.getBlock().getZ()) {
							this.uuidAdjustmentPanelMap.put(event.getPlayer().getUniqueId(), adjustmentPanel.setMaxZ(event.getBlock()).setCanAdjust(true).setSetting(Setting.Z));
						} else {
							this.uuidAdjustmentPanelMap.put(event.getPlayer().getUniqueId(), adjustmentPanel.setMaxX(event.getBlock()).setCanAdjust(true).setSetting(Setting.X));
						}
						event.getPlayer().sendMessage(ChatColor.GREEN + "All set now all you need to do is /autoadjust adjust [5/5]");
						event.setCancelled(true);
					}
				}
			}
		}, this);
		this.getCommand("cannoncore").setExecutor((sender, command, label, args) -> {
			if (sender instanceof Player) {
				this.sendHelp((Player) sender);
			}
			// Players get the help text; false is returned for every sender.
			return false;
		});

		this.getCommand("lever").setExecutor((sender, command, label, args) -> {
			if (!(sender instanceof Player)) {
				sender.sendMessage("Command only usable by players");
				return true;
			}
			assert sender instanceof Player;
			Player player = (Player) sender;
			if (args.length > 0) {
				this.sendHelp(player);
				return true;
			}
			if (this.uuidLeverBlockHashMap.containsKey(player.getUniqueId())) {
				Block block = this.uuidLeverBlockHashMap.get(player.getUniqueId()).getBlock();
				if (block.getType() != Material.LEVER) {
					sender.sendMessage(ChatColor.RED + "Lever is no longer usable, please replace and use it again");
					this.uuidLeverBlockHashMap.remove(player.getUniqueId());
					return true;
				}
				// The chunk is loaded first so the lever can be toggled even when the player is
				// far from it.
				block.getChunk().load();
				sender.sendMessage(ChatColor.BLUE + "Interacted with lever!");
				this.setPowered(block, true, PowerType.LEVER);
				return true;
			} else {
				sender.sendMessage(ChatColor.RED + "You need to use a lever before using this command");
				return true;
			}

		});

		this.getCommand("fire").setExecutor((sender, command, label, args) -> {
			if (!(sender instanceof Player)) {
				sender.sendMessage("Command only usable by players");
				return true;
			}
			assert sender instanceof Player;
			Player player = (Player) sender;
			if (args.length > 0) {
				this.sendHelp(player);
				return true;
			}
			if (this.uuidBlockHashMap.containsKey(player.getUniqueId())) {
				Block block = this.uuidBlockHashMap.get(player.getUniqueId()).getBlock();
				if (!block.getType().name().contains("BUTTON")) {
					sender.sendMessage(ChatColor.RED + "Button is no longer usable, please replace and use it again");
					this.uuidBlockHashMap.remove(player.getUniqueId());
					return true;
				}
				// Reading the block's material data as a Button relies on the name check above
				// having confirmed a button type.
				Button button = (Button) block.getState().getData();
				// A button that is still powered from the last press is refused instead of being
				// pressed again.
				if (button.isPowered()) {
					sender.sendMessage(ChatColor.RED + "Button is still powered");
					return true;
				}
				block.getChunk().load();
				sender.sendMessage(ChatColor.BLUE + "Interacted with button!");
				this.setPowered(block, true, PowerType.BUTTON);
				return true;
			} else {
				sender.sendMessage(ChatColor.RED + "You need to use a button before using this command");
				return true;
			}

		});

		this.getCommand("cleardata").setExecutor((sender, command, label, args) -> {
			int cleared = 0;
			if (sender instanceof Player) {
				Player player = (Player) sender;
				// Each offset runs from -3 to 2, so 6 x 6 x 6 = 216 block positions around the
				// player are checked.
				for (int dx = -3; dx < 3; dx++) {
					for (int dy = -3; dy < 3; dy++) {
						for (int dz = -3; dz < 3; dz++) {
							Location clone = player.getLocation().clone().add(dx, dy, dz);
							if (clone.getBlock().hasMetadata("useItem")) {
								cleared++;
								// Removes only the useItem metadata owned by this plugin; the
								// dispense handler skips blocks that still carry it.
								clone.getBlock().removeMetadata("useItem", this);
							}
						}
					}
				}
			}
			sender.sendMessage(ChatColor.GREEN + "Cleared " + cleared + " blocks in a 6x6 radius");
			return false;
		});

		// Runs at LOWEST priority, before other handlers can cancel the click, so whether the
		// press worked is checked against the block two ticks later instead of trusting the event.
		Bukkit.getPluginManager().registerEvent(PlayerInteractEvent.class, this, EventPriority.LOWEST, (listener, e) -> {
			if (!(e instanceof PlayerInteractEvent)) {
				return;
			}
			PlayerInteractEvent event = (PlayerInteractEvent) e;
			Player p = event.getPlayer();
			if (event.getClickedBlock() == null) {
				return;
			}
			if (event.getClickedBlock().getType().name().contains("BUTTON")) {
				if (!event.isCancelled()) {
					if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
						return;
					}
					// After 2 ticks the button is recorded only if it is actually powered, meaning
					// the press took effect.
					Bukkit.getScheduler().runTaskLater(this, () -> {
						if (((Button) event.getClickedBlock().getState().getData()).isPowered()) {
							this.uuidBlockHashMap.put(p.getUniqueId(), event.getClickedBlock().getLocation());
						}
					}, 2L);
				}
			} else {
				if (event.getClickedBlock().getType() == Material.LEVER) {
					if (!event.isCancelled()) {
						if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
							return;
						}
						// The lever's data byte is saved before the click so the delayed task can
						// tell whether the lever really flipped.
						byte blockState = event.getClickedBlock().getState().getData().getData();
						Bukkit.getScheduler().runTaskLater(this, () -> {
							if (blockState != event.getClickedBlock().getState().getData().getData()) {
								this.uuidLeverBlockHashMap.put(p.getUniqueId(), event.getClickedBlock().getLocation());
							}
						}, 2L);
					}
				}
			}
		}, this);

		Bukkit.getPluginManager().registerEvent(EntityExplodeEvent.class, this, EventPriority.LOW, (listener, e) -> {
			if (!(e instanceof EntityExplodeEvent)) {
				return;
			}
			EntityExplodeEvent event = (EntityExplodeEvent) e;
			// The tag is worked out at the explosion's location; where no faction tag applies it
			// is the sentinel string, which is never stored as metadata, so the check below fails
			// there.
			String tag = this.getFactionTag(event.getEntity().getLocation());
			if (event.getEntity().hasMetadata("spawnedFaction") && event.getEntity().getMetadata("spawnedFaction").get(0).asString().equalsIgnoreCase(tag)) {
				// Clearing the block list keeps the explosion from breaking blocks when TNT primed
				// in one faction's claim explodes inside a claim with the same tag, compared
				// ignoring case.
				event.blockList().clear();
			}
		}, this);

		// Runs at HIGHEST priority and does nothing unless features.dispenser_tags is true; blocks
		// carrying useItem metadata are left to the normal dispense.
		Bukkit.getPluginManager().registerEvent(BlockDispenseEvent.class, this, EventPriority.HIGHEST, (listener, e) -> {
			if (!(e instanceof BlockDispenseEvent)) {
				return;
			}
			if (!this.getConfig().getBoolean("features.dispenser_tags")) {
				return;
			}
			BlockDispenseEvent event = (BlockDispenseEvent) e;
			if (event.getBlock().hasMetadata("useItem")) {
				return;
			}
			Block block = event.getBlock();
			if (block.getState() instanceof Dispenser) {
				Dispenser dispenser = (Dispenser) block.getState();
				DispenserTag dispenserTag = new DispenserTag(this.getConfig().getConfigurationSection("dispenser_tags"), dispenser, event.getItem());
				if (!dispenserTag.hasTags()) {
					// Untagged dispensers raise a DispenserFireEvent with the same block, item and
					// velocity, and cancelling that event also cancels the vanilla dispense.
					DispenserFireEvent fireEvent = new DispenserFireEvent(event.getBlock(), event.getItem(), event.getVelocity());
					Bukkit.getPluginManager().callEvent(fireEvent);
					if (fireEvent.isCancelled()) {
						event.setCancelled(true);
					}
					return;
				}
				dispenserTag.fire();
				// Tagged dispensers fire through DispenserTag.fire, so the vanilla dispense is
				// cancelled to avoid a second shot.
				event.setCancelled(true);
			}
		}, this);

		Bukkit.getPluginManager().registerEvent(ExplosionPrimeEvent.class, this, EventPriority.LOW, (listener, e) -> {
			if (!(e instanceof ExplosionPrimeEvent)) {
				return;
			}
			ExplosionPrimeEvent event = (ExplosionPrimeEvent) e;
			if (event.getEntity().getType() == EntityType.PRIMED_TNT) {
				// The tag comes from the TNT's source location, where it was primed, not where it
				// is now.
				String tag = this.getFactionTag(((TNTPrimed) event.getEntity()).getSourceLoc());
				// The sentinel means no faction tag applies, so no metadata is set and the
				// explosion handler leaves the explosion alone.
				if (tag.equalsIgnoreCase("v7SHu-&QrXm:LuZJ")) {
					return;
				}
				event.getEntity().setMetadata("spawnedFaction", new FixedMetadataValue(this, tag));
			}
		}, this);

		this.getCommand("ctntfill").setExecutor((sender, command, label, args) -> {
			if (sender instanceof Player) {
				Player player = (Player) sender;
				Chunk centre = player.getLocation().getChunk();
				int totalFound = 0;
				int totalFilled = 0;
				// Scans the 7 x 7 = 49 chunks around the player's chunk, then keeps only
				// dispensers within 32 blocks of the player.
				for (int x = -3; x <= 3; x++) {
					for (int z = -3; z <= 3; z++) {
						Chunk chunk = centre.getWorld().getChunkAt(centre.getX() + x, centre.getZ() + z);
						for (BlockState state : chunk.getTileEntities()) {
							if (state instanceof Dispenser && state.getLocation().distance(player.getLocation()) <= 32) {
								Dispenser dispenser = (Dispenser) state;
								Inventory inventory = dispenser.getInventory();
								int filled = 0;
								boolean found = false;
								for (int i = 0; i < inventory.getSize(); i++) {
									ItemStack stack = inventory.getItem(i);
									// A TNT stack below 64 is topped up: a slot holding 40 adds 24
									// to filled. Stacks of other items are left untouched.
									if (stack != null && stack.getType().equals(Material.TNT)) {
										if (stack.getAmount() < 64) {
											if (!found) {
												found = true;
											}
											filled = filled + (64 - stack.getAmount());
											stack.setAmount(64);
										}
									} else {
										// An empty slot, null or air, gets a full stack of 64 TNT
										// and adds 64 to filled.
										if (stack == null || stack.getType().equals(Material.AIR)) {
											if (!found) {
												found = true;
											}
											filled = filled + 64;
											inventory.setItem(i, new ItemStack(Material.TNT, 64));
										}
									}
								}
								// A dispenser counts toward totalFound only if at least one of its
								// slots was topped up or filled.
								if (found) {
									totalFound++;
								}
								totalFilled = totalFilled + filled;
							}
						}
					}
				}
				if (totalFound < 1) {
					player.sendMessage(ChatColor.RED + "No dispensers in a 32 radius need filling");
				} else {
					player.sendMessage(ChatColor.GREEN + "Filled " + totalFound + " dispensers with " + totalFilled + " TNT");
				}
			}
			return false;
		});

		Bukkit.getPluginManager().registerEvents(new CannonSpeeds(), this);
	}

	private void sendHelp(Player player) {
		player.sendMessage(ChatColor.AQUA + "CannonCore " + ChatColor.GREEN + "Command Usage");
		player.sendMessage(ChatColor.RED + "/autoadjust " + ChatColor.GREEN + "setup " + ChatColor.GRAY + "- Setup the adjustment");
		player.sendMessage(ChatColor.RED + "/autoadjust " + ChatColor.GREEN + "reset " + ChatColor.GRAY + "- Reset the adjustment made");
		player.sendMessage(ChatColor.RED + "/autoadjust " + ChatColor.GREEN + "info " + ChatColor.GRAY + "- Receive the adjustments and the data of your adjustment");
		player.sendMessage(ChatColor.RED + "/autoadjust " + ChatColor.GREEN + "adjust " + ChatColor.GRAY + "- Automatically adjust to a random location");
		player.sendMessage(ChatColor.RED + "/fire" + ChatColor.GRAY + " - Remotely click the last button you used");
		player.sendMessage(ChatColor.RED + "/lever" + ChatColor.GRAY + " - Remotely click the last lever you used");
		player.sendMessage(ChatColor.RED + "/cleardata" + ChatColor.GRAY + " - Clears surround dispenser cache data (for dev)");
		player.sendMessage(ChatColor.RED + "/ctntfill" + ChatColor.GRAY + " - Fills dispensers in 32x32 radius");

	}

	/**
	 * Delegates to the PowerableUtility singleton, which receives the block, the desired state and
	 * whether it is a button or a lever.
	 */
	private void setPowered(Block block, boolean powered, PowerType powerType) {
		PowerableUtility.getInstance().handle(block, powered, powerType);
	}

	/**
	 * Returns the name of the faction owning location's chunk, with colour codes stripped, or the
	 * sentinel string when the feature is off, no factions classes load, the land is Wilderness,
	 * or a reflective call fails. Classes and methods are looked up on first use and cached in the
	 * fields above.
	 */
	private String getFactionTag(Location location) {
		if (!this.getConfig().getBoolean("features.faction_no_explosions")) {
			return "v7SHu-&QrXm:LuZJ"; // Random string to ensure it is not equals to a populated faction tag
		}
		if (massiveFactions) {
			if (boardClass == null) {
				try {
					this.boardClass = Class.forName("com.massivecraft.factions.entity.BoardColl");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			if (this.getInstance == null) {
				// With null params getMethod looks for the no-argument get method.
				getInstance = locateMethod(boardClass, "get", null);
			}

			if (this.boardInstance == null) {
				try {
					boardInstance = getInstance.invoke(null);
				} catch (IllegalAccessException | InvocationTargetException e) {
					e.printStackTrace();
				}
			}

			if (PS == null) {
				try {
					PS = Class.forName("com.massivecraft.massivecore.ps.PS");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}

			if (PSValueOf == null) {
				PSValueOf = locateMethod(PS, "valueOf", new Class[]{Chunk.class});
			}

			Object PSInstance = null;

			try {
				// The location's chunk is passed to the cached valueOf method to build the
				// argument getFactionAt needs.
				PSInstance = PSValueOf.invoke(null, location.getChunk());
			} catch (IllegalAccessException | InvocationTargetException e) {
				e.printStackTrace();
			}

			if (this.getFactionAt == null) {
				getFactionAt = locateMethod(boardClass, "getFactionAt", new Class[]{PS});
			}
			try {
				Object faction = getFactionAt.invoke(this.boardInstance, PSInstance);
				// The faction's name is read through its getName method; exceptions here are
				// printed and the method falls through to the final sentinel return.
				String tag = (String) faction.getClass().getMethod("getName").invoke(faction);
				tag = ChatColor.stripColor(tag);
				if (!tag.equalsIgnoreCase("Wilderness")) {
					return tag;
				}
				return "v7SHu-&QrXm:LuZJ";
			} catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
				e.printStackTrace();
			}
		} else {
			// Check if normal factions is loaded
			try {
				try {
					// If this class cannot load, no factions plugin is present and the sentinel is
					// returned without touching any cache.
					Class.forName("com.massivecraft.factions.Faction");
				} catch (ClassNotFoundException ex) {
					return "v7SHu-&QrXm:LuZJ"; // Random string to ensure it is not equals to a populated faction tag
				}
				if (boardClass == null) {
					this.boardClass = Class.forName("com.massivecraft.factions.Board");
				}

				if (this.getInstance == null) {
					getInstance = locateMethod(boardClass, "getInstance", null);
				}

				if (this.boardInstance == null) {
					boardInstance = getInstance.invoke(null);
				}

				if (this.FLocation == null) {
					this.FLocation = Class.forName("com.massivecraft.factions.FLocation");
				}

				// A new FLocation is built from the location on every call; only the class itself
				// is cached.
				Object FLocationInstance = FLocation.getConstructor(Location.class).newInstance(location);

				if (this.getFactionAt == null) {
					getFactionAt = locateMethod(boardClass, "getFactionAt", new Class[]{FLocation});
				}

				Object faction = getFactionAt.invoke(this.boardInstance, FLocationInstance);
				// This layout reads the faction's getTag method instead of getName; any exception
				// in this block is printed and ends in the sentinel return below.
				String tag = (String) faction.getClass().getMethod("getTag").invoke(faction);
				tag = ChatColor.stripColor(tag);
				if (!tag.equalsIgnoreCase("Wilderness")) {
					return tag;
				}
				return "v7SHu-&QrXm:LuZJ";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "v7SHu-&QrXm:LuZJ";
	}

	/**
	 * Looks up a public method by name and parameter types, moving to the superclass after each
	 * failure and returning null once the chain ends. Validate throws IllegalArgumentException
	 * when clazz or name is null, for example when a class lookup in getFactionTag failed.
	 */
	public Method locateMethod(Class<?> clazz, String name, Class[] params) {
		Validate.noNullElements(new Object[]{clazz, name});
		Class<?> current = clazz;
		while (true) {
			try {
				Method method = current.getMethod(name, params);
				// setAccessible is called on every method found, so later invoke calls skip Java
				// access checks.
				method.setAccessible(true);
				return method;
			} catch (Exception e) {
				if ((current = current.getSuperclass()) == null) {
					return null;
				}
			}
		}
	}

	/**
	 * Returns the package segment read in loadEverything, or null if that lookup failed.
	 */
	public String getServerVersion() {
		return serverVersion;
	}

}
