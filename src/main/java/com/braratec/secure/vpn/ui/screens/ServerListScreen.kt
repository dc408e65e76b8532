/*
 * Renders the server picker. The search text is passed to MainViewModel.getFilteredVpnServerList,
 * while the protocol menu and category tabs write their choices into view model fields; the
 * returned groups are sorted and shown either as collapsible per-country cards or, while search is
 * open, as one flat list of rows. Tapping a row goes through isLocked and then onServerSelected,
 * which picks a payment dialog, a disconnect confirmation or an immediate hand-off to
 * VpnServiceViewModel followed by navigation to the dashboard. While a dialog is open, the tapped
 * server waits in activeServerInformation. Refresh depends on the view model's base URL check,
 * whose status the launch effect watches, and centerItem scrolls the grouped list once to the
 * category holding the current server.
 */
package com.braratec.secure.vpn.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarOutline
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.OfflineBolt
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import cafe.adriel.lyricist.Lyricist
import cafe.adriel.lyricist.ProvideStrings
import com.braratec.secure.vpn.data.models.VpnConnectivityStatus
import com.braratec.secure.vpn.data.models.VpnServiceType
import com.braratec.secure.vpn.data.models.api_response.ServerInformation
import com.braratec.secure.vpn.ui.composables.klox.KloxDialog
import com.braratec.secure.vpn.ui.composables.klox.KloxProgress
import com.braratec.secure.vpn.ui.composables.klox.KloxScreenScaffold
import com.braratec.secure.vpn.ui.composables.klox.KloxTextField
import com.braratec.secure.vpn.ui.composables.klox.KloxTopBar
import com.braratec.secure.vpn.ui.composables.klox.KloxFilterPill
import com.braratec.secure.vpn.ui.i18n.I18nString
import com.braratec.secure.vpn.ui.i18n.LocalStrings
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.main.VpnServiceViewModel
import com.braratec.secure.vpn.ui.screens.destinations.DashboardScreenDestination
import com.braratec.secure.vpn.ui.theme.KloxRadius
import com.braratec.secure.vpn.ui.theme.KloxTokens
import com.braratec.secure.vpn.ui.theme.StatusColors
import com.braratec.secure.vpn.ui.util.getDrawableByName
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootNavGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.flow.first
import java.util.UUID

/**
 * Pairs of a protocol id and a menu label, in menu order. Id 0 is the "all protocols" choice, and
 * the other ids must be Ints because ProtocolMenu passes each one to an (Int) -> Unit callback.
 */
private val PROTOCOL_FILTERS =
	listOf(
		0 to "All",
		VpnServiceType.OPENVPN_TCP to "OpenVPN",
		VpnServiceType.OPENCONNECT to "OpenConnect",
		VpnServiceType.WIREGUARD to "WireGuard",
		VpnServiceType.SHADOWSOCKS to "ShadowSocks",
	)
/**
 * Shared horizontal inset for CountryGroup headers and ServerRow, so a group's header and its
 * unframed rows line up.
 */
internal val ROW_PADDING = 16.dp

/**
 * Server list: a top bar with search, protocol filter and refresh actions; an optional search
 * field above the category tabs; servers grouped in collapsible country cards, or a flat list
 * while searching. Selecting a server may first ask for payment or confirm disconnecting the
 * current connection.
 */
@RootNavGraph
@Destination
@Composable
fun ServerListScreen(
	viewModel: MainViewModel,
	viewModelVpnService: VpnServiceViewModel,
	navigator: DestinationsNavigator,
	language: Lyricist<I18nString>,
) {
	var showSearch by remember { mutableStateOf(false) }
	var topBarSearch by remember { mutableStateOf("") }
	var showProtocolMenu by remember { mutableStateOf(false) }

	// Exactly one dialog is shown at a time, chosen by this value; NONE shows none.
	var showDialogBoxType by remember { mutableStateOf(DialogBoxTypeServerListScreen.NONE) }
	// Holds the server tapped before a dialog opened, so the disconnect and payment dialogs can
	// connect to it after confirmation; it is null until the first tap.
	var activeServerInformation by remember { mutableStateOf<ServerInformation?>(null) }
	// Kept as MutableState objects because they are read and written from the long-running
	// collector below and from the refresh button. reloadRequested records a refresh tap made
	// before the base URL check finished.
	var baseUrlCheckCompleted = remember { mutableStateOf(false) }
	var reloadRequested = remember { mutableStateOf(false) }

	val showProgressBar = viewModel.showProgressBar.collectAsState()

	val lazyColumnListState = rememberLazyListState()
	// Guards centering so it runs once per screen instance, and later changes of the selected
	// category's index do not move the list again.
	val scrollCompleted = remember { mutableStateOf(false) }
	// Expansion flags keyed by category name; a missing entry means collapsed.
	val expandedCategories = remember { mutableStateMapOf<String, Boolean>() }

	val navigateHome = { navigator.navigate(DashboardScreenDestination) }
	BackHandler { navigateHome() }

	// Runs once on entry: it resets the protocol filter to 0 (all) and the category to null (the
	// "All" tab), then loads favourites. Favourites are loaded before the collect, because steps
	// placed after collect would only run once the flow completes.
	LaunchedEffect(Unit) {
		viewModel.serverListSelectedProtocol = 0
		viewModel.serverListSelectedCategory = null
		viewModel.gatherFavouriteServerList()
		viewModel.baseurlFixingStatus.collect { status ->
			// A non-zero status means the base URL check has finished.
			if (status != 0) {
				baseUrlCheckCompleted.value = true
				// A refresh tap that arrived before the check finished is served here.
				// reloadRequested is never cleared, so every later non-zero status also reloads.
				if (reloadRequested.value) {
					viewModel.reloadServerList()
				}
			}
		}
	}

	// Accepts null because activeServerInformation is nullable; it always leaves for the dashboard
	// after handing over the server.
	val onServerClicked = { serverInformation: ServerInformation? ->
		viewModelVpnService.newServerSelected(serverInformation)
		navigateHome()
	}

	// The checks run in a fixed order: the payment-dialog flag wins over an active connection, and
	// only when neither holds does it connect at once. The lambda's value becomes the new dialog
	// type, so the direct path also resets it to NONE. For example, with that
	// subscriptionEndAction and a running VPN, the payment dialog appears first and its Skip then
	// leads to the disconnect alert.
	val onServerSelected = { serverInformation: ServerInformation ->
		activeServerInformation = serverInformation
		showDialogBoxType =
			if (viewModel.signUpResponseData?.userInfo?.subscriptionEndAction ==
				"allow_login_with_free_server_payment_dialog_with_skip_option"
			) {
				DialogBoxTypeServerListScreen.ASK_FOR_PAYMENT_ALERT
			} else if (viewModel.vpnConnectivityStatus != VpnConnectivityStatus.STOPPED) {
				DialogBoxTypeServerListScreen.VPN_DISCONNECTION_ALERT
			} else {
				onServerClicked(serverInformation)
				DialogBoxTypeServerListScreen.NONE
			}
	}

	// Makes LocalStrings.current, used for the dialog button texts, resolve through the given
	// language.
	ProvideStrings(language, LocalStrings) {
		KloxScreenScaffold(
			topBar = {
				KloxTopBar(
					title = "Servers",
					onBack = navigateHome,
				) {
					// Closing search also clears the query, so the grouped list returns unfiltered
					// by text.
					IconButton(
						onClick = {
							showSearch = !showSearch
							if (!showSearch) topBarSearch = ""
						},
					) {
						Icon(
							imageVector = if (showSearch) Icons.Outlined.Close else Icons.Outlined.Search,
							contentDescription = if (showSearch) "Close search" else "Search",
							tint = KloxTokens.colors.accent,
						)
					}
					// Wrapping the button and menu in one Box anchors the dropdown to the protocol
					// button.
					Box(contentAlignment = Alignment.TopStart) {
						IconButton(onClick = { showProtocolMenu = true }) {
							ProtocolIcon(viewModel.serverListSelectedProtocol)
						}
						ProtocolMenu(
							expanded = showProtocolMenu,
							selected = viewModel.serverListSelectedProtocol,
							onDismiss = { showProtocolMenu = false },
							onSelect = {
								viewModel.serverListSelectedProtocol = it
								showProtocolMenu = false
							},
						)
					}
					// Marks a reload as wanted first, so that if the check is still pending, the
					// collector above reloads once the status turns non-zero. The progress overlay
					// stays until the view model clears showProgressBar.
					IconButton(
						onClick = {
							reloadRequested.value = true
							if (baseUrlCheckCompleted.value) {
								viewModel.reloadServerList()
							} else {
								viewModel.checkIfBaseURLChangeRequired(UUID.randomUUID().toString())
								viewModel.showProgressBar()
							}
						},
					) { reloadIcon() }
				}
			},
		) {
			Box(modifier = Modifier.fillMaxSize()) {
				Column(
					modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp),
					verticalArrangement = Arrangement.spacedBy(12.dp),
				) {
					if (showSearch) {
						KloxTextField(
							value = topBarSearch,
							onValueChange = { topBarSearch = it },
							placeholder = "Search country or server",
							leadingIcon = Icons.Outlined.Search,
							keyboardType = KeyboardType.Text,
						)
					}

					CategoryTabs(viewModel = viewModel)

					// A blank or whitespace-only query is passed as null.
					val searchQuery = topBarSearch
					// Groups are ordered by lowercased category name, with a null name treated as
					// "" and so placed first, and ties are broken by ascending priority with null
					// counted as 0. For example, "germany" with priority 5 and "Austria" with
					// priority 1 give Austria first, and two "USA" groups with priorities 3 and
					// null put the null one first.
					val serverList =
						viewModel.getFilteredVpnServerList(searchQuery.ifBlank { null })
							.sortedWith(
								compareBy(
									{ category -> (category.category_name ?: "").lowercase() },
									{ it.priority ?: 0 },
								),
							)

					// The selected server's id is null when nothing is selected, which makes the
					// index below -1.
					val selectedServerId = viewModel.applicationSettings.selectedServer?.ipId
					// This index counts groups in the sorted list. It matches the grouped
					// LazyColumn's item index because that list has one item per group.
					val indexOfSelectedCategory =
						serverList.indexOfFirst { c ->
							selectedServerId?.let { id -> c.server_list.any { it.ipId == id } } == true
						}

					// Keyed on the index, so it re-runs when the index changes, but
					// scrollCompleted lets it center only the first time a match exists.
					LaunchedEffect(indexOfSelectedCategory) {
						if (indexOfSelectedCategory != -1 && !scrollCompleted.value) {
							scrollCompleted.value = true
							lazyColumnListState.centerItem(indexOfSelectedCategory)
						}
					}

					// The empty message differs depending on whether a search query is active.
					if (serverList.isEmpty()) {
						EmptyState(searching = searchQuery.isNotBlank())
					} else if (showSearch) {
						// Flattens groups into (group, server) pairs so each row still knows its
						// country code; groups of 3 and 2 servers give 5 rows.
						val flatMatches = serverList.flatMap { c -> c.server_list.map { c to it } }
						LazyColumn(
							modifier = Modifier.fillMaxWidth().navigationBarsPadding(),
							verticalArrangement = Arrangement.spacedBy(10.dp),
						) {
							items(flatMatches.size) { index ->
								val (category, server) = flatMatches[index]
								val countryCode = category.country_code
								// The label falls back in this order: server name, then country
								// code, then category name, then "".
								val displayName = server.serverName ?: countryCode ?: category.category_name ?: ""
								ServerRow(
									serverInformation = server,
									label = displayName,
									countryCode = countryCode,
									locked = viewModel.isLocked(server),
									isFavourite = server.isMarkedFavourite(viewModel),
									selected = server.ipId == selectedServerId,
									onSelect = {
										if (viewModel.isLocked(server)) {
											// Locked servers skip onServerSelected, so
											// activeServerInformation is not updated and no
											// connection starts.
											showDialogBoxType = DialogBoxTypeServerListScreen.PREMIUM_SERVER_SELECTED
										} else {
											onServerSelected(server)
										}
									},
									onFavourite = { viewModel.toggleFavourite(server) },
									framed = true,
								)
							}
						}
					} else {
						LazyColumn(
							modifier = Modifier.fillMaxWidth().navigationBarsPadding(),
							state = lazyColumnListState,
							verticalArrangement = Arrangement.spacedBy(14.dp),
						) {
							// LazyColumn keys must be unique, so category names must be distinct
							// within the list; every null name maps to "", so at most one group
							// may have no name. The same string also keys expandedCategories.
							items(serverList.size, key = { serverList[it].category_name ?: "" }) { index ->
								val category = serverList[index]
								val category_name = category.category_name ?: ""
								val countryCode = category.country_code
								val displayName = category.category_name ?: countryCode ?: category_name

								CountryGroup(
									title = displayName,
									count = category.server_list.size,
									countryCode = countryCode,
									expanded = expandedCategories[category_name] == true,
									onToggle = {
										expandedCategories[category_name] = expandedCategories[category_name] != true
									},
								) {
									// Rows inside a card pass countryCode = null, so only the
									// header shows a flag, and the label falls back from server
									// name to ip to "".
									category.server_list.forEach { server ->
										ServerRow(
											serverInformation = server,
											label = (server.serverName ?: server.ip) ?: "",
											countryCode = null,
											locked = viewModel.isLocked(server),
											isFavourite = server.isMarkedFavourite(viewModel),
											selected = server.ipId == selectedServerId,
											onSelect = {
												if (viewModel.isLocked(server)) {
													showDialogBoxType = DialogBoxTypeServerListScreen.PREMIUM_SERVER_SELECTED
												} else {
													onServerSelected(server)
												}
											},
											onFavourite = { viewModel.toggleFavourite(server) },
											framed = false,
										)
									}
								}
							}
						}
					}
				}

				// Drawn after the Column inside the same Box, so the scrim and spinner cover the
				// list while the view model's progress flag is true.
				if (showProgressBar.value) {
					Box(
						modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.scrim),
						contentAlignment = Alignment.Center,
					) {
						KloxProgress()
					}
				}
			}

			// Captured during composition because CompositionLocals cannot be read inside the
			// click callbacks that call startUpgradeFlow.
			val currentContext = LocalContext.current
			when (showDialogBoxType) {
				DialogBoxTypeServerListScreen.VPN_DISCONNECTION_ALERT -> KloxDialog(
					title = "New Server Selected",
					message = "Do you want to disconnect from the current server and connect to the new server?",
					confirmText = LocalStrings.current.proceed,
					onConfirm = {
						showDialogBoxType = DialogBoxTypeServerListScreen.NONE
						onServerClicked(activeServerInformation)
					},
					onDismiss = { showDialogBoxType = DialogBoxTypeServerListScreen.NONE },
					dismissText = LocalStrings.current.cancel,
				)

				DialogBoxTypeServerListScreen.ASK_FOR_PAYMENT_ALERT -> KloxDialog(
					title = "Payment required",
					message = "Please complete the payment to continue",
					confirmText = LocalStrings.current.proceed,
					onConfirm = {
						showDialogBoxType = DialogBoxTypeServerListScreen.NONE
						viewModel.startUpgradeFlow(currentContext)
					},
					onDismiss = {
						if (viewModel.vpnConnectivityStatus != VpnConnectivityStatus.STOPPED) {
							// Skipping payment still respects a live connection: it moves on to
							// the disconnect alert for the same pending server instead of
							// connecting directly.
							showDialogBoxType = DialogBoxTypeServerListScreen.VPN_DISCONNECTION_ALERT
						} else {
							showDialogBoxType = DialogBoxTypeServerListScreen.NONE
							onServerClicked(activeServerInformation)
						}
					},
					dismissText = "Skip for Now",
				)

				DialogBoxTypeServerListScreen.PREMIUM_SERVER_SELECTED -> KloxDialog(
					title = "Upgrade your profile",
					message = "Please complete the payment to use our premium service",
					confirmText = LocalStrings.current.proceed,
					onConfirm = {
						showDialogBoxType = DialogBoxTypeServerListScreen.NONE
						viewModel.startUpgradeFlow(currentContext)
					},
					onDismiss = { showDialogBoxType = DialogBoxTypeServerListScreen.NONE },
					dismissText = "Not Interested",
				)

				DialogBoxTypeServerListScreen.NONE -> {}
			}
		}
	}
}

/** Category pill row — wraps to another line when there are more categories than fit. */
@Composable
private fun CategoryTabs(viewModel: MainViewModel) {
	// FlowRow wraps the pills onto further lines when they do not fit in one.
	FlowRow(
		modifier = Modifier.fillMaxWidth(),
		horizontalArrangement = Arrangement.spacedBy(8.dp),
		verticalArrangement = Arrangement.spacedBy(4.dp),
	) {
		// Only the first component of each tab pair is used, and entries with a null name get no
		// pill.
		viewModel.serverListTabs.forEach { (name, _) ->
			name?.let {
				// A null stored category is shown as the "All" pill, and tapping "All" stores null
				// again, so "All" is never stored as a category name.
				val selectedName = viewModel.serverListSelectedCategory ?: "All"
				KloxFilterPill(
					label = it,
					selected = it == selectedName,
					onClick = { viewModel.serverListSelectedCategory = if (it == "All") null else it },
				)
			}
		}
	}
}

/** A bolt glyph stands for all protocols; otherwise the selected protocol's own icon is shown. */
@Composable
private fun ProtocolIcon(selected: Int) {
	val accent = KloxTokens.colors.accent
	// Id 0, the "all protocols" choice, gets the bolt glyph; any other id is resolved through
	// protocolIconFor.
	if (selected == 0) {
		Icon(
			imageVector = Icons.Outlined.OfflineBolt,
			contentDescription = "Protocol filter",
			tint = accent,
		)
	} else {
		Icon(
			painter = painterResource(protocolIconFor(selected)),
			contentDescription = "Protocol filter",
			modifier = Modifier.size(24.dp),
			tint = accent,
		)
	}
}

/**
 * A dropdown with one entry per PROTOCOL_FILTERS pair, each with its icon. The current id is
 * tinted accent, and a tap reports the id through onSelect; the caller decides whether the menu
 * closes.
 */
@Composable
private fun ProtocolMenu(
	expanded: Boolean,
	selected: Int,
	onDismiss: () -> Unit,
	onSelect: (Int) -> Unit,
) {
	val colors = KloxTokens.colors
	DropdownMenu(
		expanded = expanded,
		onDismissRequest = onDismiss,
		containerColor = colors.surface,
	) {
		PROTOCOL_FILTERS.forEach { (protocolId, name) ->
			DropdownMenuItem(
				text = {
					Text(
						text = name,
						color = if (protocolId == selected) colors.accent else colors.text1,
						style = MaterialTheme.typography.bodyMedium,
					)
				},
				leadingIcon = { ProtocolIcon(protocolId) },
				onClick = { onSelect(protocolId) },
			)
		}
	}
}

/** A collapsible surface card: flag and title with the server count on the right; tapping the header toggles the content. */
@Composable
fun CountryGroup(
	title: String,
	count: Int,
	countryCode: String?,
	expanded: Boolean,
	onToggle: () -> Unit,
	content: @Composable ColumnScope.() -> Unit,
) {
	val colors = KloxTokens.colors
	val context = LocalContext.current
	val shape = RoundedCornerShape(KloxRadius.card)
	Column(
		modifier =
			Modifier
				.fillMaxWidth()
				.background(colors.surface, shape)
				.border(1.dp, colors.border, shape)
				.padding(vertical = 4.dp),
	) {
		Row(
			modifier =
				Modifier
					.fillMaxWidth()
					.clickable(onClick = onToggle)
					.padding(horizontal = ROW_PADDING, vertical = 12.dp),
			verticalAlignment = Alignment.CenterVertically,
		) {
			// A missing country code falls back to "GB", and the code is lowercased before
			// getDrawableByName looks up the drawable.
			val country_icon = getDrawableByName(context, (countryCode ?: "GB").lowercase())

			CountryFlag(countryIconResource = country_icon)
			Spacer(Modifier.width(12.dp))
			Text(
				text = title,
				modifier = Modifier.weight(1f),
				color = colors.text1,
				style = MaterialTheme.typography.titleSmall,
			)

			Text(
				text = "$count",
				color = colors.text2,
				style = MaterialTheme.typography.bodySmall,
			)
		}
		// The rows are composed only while expanded, and AnimatedVisibility animates them in and
		// out.
		AnimatedVisibility(visible = expanded) { Column { content() } }
	}
}

/** Small wide country flag drawn from a drawable resource, clipped to rounded corners. */
@Composable
private fun CountryFlag(countryIconResource: Int) {
	Image(
		painter = painterResource(countryIconResource),
		contentDescription = null,
		modifier = Modifier.size(width = 30.dp, height = 20.dp).clip(RoundedCornerShape(4.dp)),
		contentScale = ContentScale.FillBounds,
	)
}

/** A tappable server row: flag, protocol icon, name, premium lock, a marker on the currently selected server, and the favourite star as its own tap target. */
@Composable
fun ServerRow(
	serverInformation: ServerInformation,
	label: String,
	countryCode: String?,
	locked: Boolean,
	isFavourite: Boolean,
	selected: Boolean,
	onSelect: () -> Unit,
	onFavourite: () -> Unit,
	framed: Boolean = true,
) {
	val colors = KloxTokens.colors
	val context = LocalContext.current
	val shape = RoundedCornerShape(KloxRadius.card)
	// The frame modifiers come before clickable and padding, so the background, border and tap
	// area all cover the padded row.
	Row(
		modifier =
			Modifier
				.fillMaxWidth()
				.then(
					if (framed) {
						Modifier
							.background(colors.surface, shape)
							.border(1.dp, colors.border, shape)
					} else {
						Modifier
					},
				)
				.clickable(onClick = onSelect)
				.padding(horizontal = ROW_PADDING, vertical = 12.dp),
		verticalAlignment = Alignment.CenterVertically,
	) {
		// Only callers that pass a country code, the flat search list here, get a per-row flag.
		countryCode?.let {
			CountryFlag(countryIconResource = getDrawableByName(context, it.lowercase()))
			Spacer(Modifier.width(12.dp))
		}
		// A null protocol type is passed as 0, the same id the filter uses for all protocols.
		Icon(
			painter = painterResource(protocolIconFor(serverInformation.type ?: 0)),
			contentDescription = null,
			modifier = Modifier.size(20.dp),
			tint = if (selected) colors.accent else colors.text2,
		)
		Spacer(Modifier.width(12.dp))
		Text(
			text = label,
			modifier = Modifier.weight(1f),
			color = colors.text1,
			style = MaterialTheme.typography.bodyMedium,
			fontWeight = FontWeight.Medium,
		)
		// The lock icon only marks the row; the caller's onSelect decides what a locked tap does.
		if (locked) {
			Icon(
				imageVector = Icons.Default.Lock,
				contentDescription = "Premium server",
				modifier = Modifier.size(16.dp),
				tint = colors.text2,
			)
			Spacer(Modifier.width(8.dp))
		}
		if (selected) {
			SelectedBadge()
			Spacer(Modifier.width(8.dp))
		}
		// The star is its own IconButton, so tapping it toggles the favourite without triggering
		// the row's onSelect.
		IconButton(onClick = onFavourite, modifier = Modifier.size(28.dp)) {
			Icon(
				imageVector = if (isFavourite) Icons.Filled.Star else Icons.Default.StarOutline,
				contentDescription = if (isFavourite) "Remove from favourites" else "Favourite",
				modifier = Modifier.size(18.dp),
				tint = if (isFavourite) colors.accent else colors.text2,
			)
		}
	}
}

/** Check disc marking the currently selected server. */
@Composable
private fun SelectedBadge() {
	Box(
		modifier = Modifier.size(20.dp).background(StatusColors.success, CircleShape),
		contentAlignment = Alignment.Center,
	) {
		Icon(
			imageVector = Icons.Default.Check,
			contentDescription = "Currently selected server",
			modifier = Modifier.size(13.dp),
			tint = Color.White,
		)
	}
}

/**
 * A fixed 160.dp box keeps the message at a steady height where the list would be.
 */
@Composable
private fun EmptyState(searching: Boolean) {
	Box(
		modifier = Modifier.fillMaxWidth().height(160.dp),
		contentAlignment = Alignment.Center,
	) {
		Text(
			text = if (searching) "No servers match that search." else "No servers available.",
			color = KloxTokens.colors.text2,
			style = MaterialTheme.typography.bodyMedium,
		)
	}
}

/** Once the list has items, scrolls so the item at [index] sits in the middle of the viewport. */
suspend fun LazyListState.centerItem(index: Int) {
	// Suspends until the list reports at least one item, since scrolling an empty list cannot
	// reach the index.
	snapshotFlow { layoutInfo.totalItemsCount }
		.first { it > 0 }
	// After this call the item normally sits at the top of the viewport, which the offset below
	// corrects.
	scrollToItem(index)
	val itemInfo =
		layoutInfo.visibleItemsInfo.firstOrNull { it.index == index }
			?: return
	// This is the gap that puts the item in the middle. For a viewport from 0 to 1000 and an item
	// 200 tall, center = (1000 - 200) / 2 = 400.
	val center =
		(-layoutInfo.viewportStartOffset + layoutInfo.viewportEndOffset - itemInfo.size) / 2.0f

	// An item as tall as the viewport or taller stays aligned to the top.
	if (itemInfo.size >= layoutInfo.viewportEndOffset - layoutInfo.viewportStartOffset) {
		return
	}

	// Scrolling backwards by the gap moves the item down; in the example it then spans 400 to 600.
	scrollBy(-center)
}

/**
 * A server is locked only while lockPremiumServer is true and isFree is not 1; a null isFree
 * counts as 0, so it is locked too.
 */
internal fun MainViewModel.isLocked(server: ServerInformation) = lockPremiumServer && (server.isFree ?: 0) != 1

internal fun MainViewModel.toggleFavourite(server: ServerInformation) {
	// A server without an ipId is ignored; otherwise its id is passed to
	// updateFavouriteServerIDList.
	server.ipId?.let { updateFavouriteServerIDList(it) }
}

/** A favourite is a server whose ipId is in the stored favourite id list. */
internal fun ServerInformation.isMarkedFavourite(viewModel: MainViewModel) =
	viewModel.favouriteServerIDList.contains(ipId)

/**
 * Refresh glyph in the accent tint, used as the content of the top bar's reload button.
 */
@Composable
private fun reloadIcon() {
	Icon(
		imageVector = Icons.Outlined.Refresh,
		contentDescription = "Refresh",
		tint = KloxTokens.colors.accent,
	)
}
