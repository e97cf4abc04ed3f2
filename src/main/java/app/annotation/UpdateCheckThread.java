/*
 * Checks, off the event thread, whether the local database of project records for the current
 * server connection has fallen behind the project assignments the repository reports, then applies
 * the difference if the user agrees. A read-only pass sets one flag. On confirmation the thread
 * marks withdrawn records completed, writes finished and completed states, adds a progress row for
 * each new assignment, streams each one in and swaps its row for a project entry, and removes rows
 * that failed. Owner names and emails are then synced into both the database and the panel's
 * loaded projects. Each phase opens and closes its own connection.
 */
package app.annotation;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import lombok.SneakyThrows;

class UpdateCheckThread extends Thread {
	/**
	 * Supplies the dialog parent, the download and refresh buttons, the item grid and the loaded
	 * projects array that this thread changes.
	 */
	final ProjectPanel panel;

	UpdateCheckThread(ProjectPanel panel) {
		super();
		this.panel = panel;
	}

	/**
	 * The database work runs in this thread; every change to the panel and its grid is made on the
	 * event thread, which this thread waits for.
	 */
	@Override
	@SneakyThrows
	public void run() {
		AppContext appContext = AppContextHolder.getInstance().getContext();
		SessionState sessionState = appContext.getSessionManager().getSession(appContext.getCurrentConnection().getSessionKey());
		// An inactive session ends the check without any dialog or owner sync.
		if (!sessionState.isActive()) {
			return;
		}
		ProjectSelection projectSelection = sessionState.getSelection();
		ProjectRepository projectRepository = appContext.getRepository();
		int projectId = projectSelection.getProjectId();
		// Holds the assignments reported for the selected project; when none are found the thread
		// stops just as silently.
		ProjectLookup projectLookup = projectRepository.lookupProject(projectId);

		if (!projectLookup.isFound()) {
			return;
		}

		// Set by the first difference found. Every detection loop stops as soon as it turns true,
		// and it stays false when no connection is available.
		boolean isUpdateAvailable = false;
		Connection dbConn = ConnectionProvider.getConnection();
		if (dbConn != null) {
			try {
				ServerRecord[] records;
				ProjectData[] projects = projectLookup.getProjects();
				String connectionId = appContext.getCurrentConnection().getId();
				String whereClause = new StringBuffer("ServerConnection").append('=').append(connectionId)
						.toString();
				if ((records = ServerRecord.findByQuery(dbConn, whereClause, null)) != null) {
					// This is the first check. A record not yet completed whose server id matches
					// no assigned project means the assignment was withdrawn. With records for
					// servers 5 and 7 and an assignment for 5 only, server 7 sets the flag.
					// Without an assignment array this check finds nothing.
					for (int recordIndex = 0; !isUpdateAvailable && recordIndex < records.length; recordIndex++) {
						ServerRecord record = records[recordIndex];
						if (!ConnectionProvider.isTrue(record.getCompleted())) {
							Integer serverId = record.getServerId();
							if (projects != null) {
								int curServerId = serverId.intValue();
								boolean matchCurrent = false;
								int projectCount = projects.length;
								for (int i = 0; !matchCurrent && i < projectCount; i++) {
									if (projects[i].getServerId() == curServerId) {
										matchCurrent = true;
									}
								}
								if (!matchCurrent) {
									isUpdateAvailable = true;
								}
							}
						}
					}
				}
				// The second check runs per assigned project, and only when the first check found
				// nothing.
				if (!isUpdateAvailable && projects != null) {
					for (int projectIndex = 0; !isUpdateAvailable && projectIndex < projects.length; projectIndex++) {
						ProjectData project = projects[projectIndex];
						int serverId = project.getServerId();
						try {
							if (!project.isCompleted()) {
								ServerRecord record = findServerRecord(connectionId, dbConn, serverId);
								if (!isProjectFinished(appContext, projectId, serverId)) {
									// No local record for an open assignment means a new project
									// to download.
									if (record == null) {
										isUpdateAvailable = true;
									} else {
										// When a record exists, both its completed and expired
										// flags must match the latest server data, or an update is
										// flagged. If the latest lookup finds nothing, the project
										// is left as it is.
										ProjectLookup latestProjectLookup = appContext.getRepository()
												.findProject(serverId);
										if (latestProjectLookup.isFound()) {
											ProjectData latestProject = latestProjectLookup.getData();
											if (ConnectionProvider.isTrue(record.getCompleted()) == latestProject
													.isCompleted()
													&& ConnectionProvider.isTrue(record.getExpired()) == latestProject
															.isExpired()) {
												Date latestCompleteDate = latestProject.getCompleteDate();
												Timestamp completeDate = record.getCompleteDate();
												// Complete dates are compared in milliseconds. A
												// null on one side only flags an update; two nulls
												// or equal times do not.
												if (completeDate == null) {
													isUpdateAvailable = latestCompleteDate != null;
												} else {
													isUpdateAvailable = (latestCompleteDate == null) ? true
															: (!latestCompleteDate
																	.equals(new Date(completeDate.getTime())));
												}
											} else {
												isUpdateAvailable = true;
											}
										}
									}
								} else if (record != null && !ConnectionProvider.isTrue(record.getFinished())) {
									isUpdateAvailable = true;
								}
							} else {
								// The project is completed on the server but not in the local
								// record.
								ServerRecord record = findServerRecord(connectionId, dbConn, serverId);
								if (record != null
										&& !ConnectionProvider.isTrue(record.getCompleted())) {
									isUpdateAvailable = true;
								}
							}
						} catch (Exception ex) {
							// Any failure for one project is logged and the loop moves on to the
							// next.
							ErrorLog.log(ex);
						}
					}
				}
			} catch (SQLException ex) {
				// An SQLException in the first check ends detection with the flag as it stands.
				ConnectionProvider.handleError(ex);
			} finally {
				try {
					dbConn.close();
				} catch (SQLException ex) {
					ConnectionProvider.handleError(ex);
				}
			}
		}
		if (isUpdateAvailable) {
			ProjectData[] assignedProjects = projectLookup.getProjects();
			// Only a yes answer applies the update. A no leaves the database and panel untouched,
			// though the owner sync below still runs.
			boolean doUpdate = JOptionPane.showConfirmDialog(panel.getFrame(),
					"Update (new project assignments and/or change of project status) is available. Do you want to download now?",
					"Update Available", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;

			if (doUpdate) {
				// The previous enabled states are kept so the finally block restores them instead
				// of enabling both buttons.
				boolean buttonStates[] = new boolean[2];
				buttonStates[0] = panel.downloadButton.isEnabled();
				buttonStates[1] = panel.refreshButton.isEnabled();
				try {
					ProjectData assignedProject;
					Connection dbConnection;

					SwingUtilities.invokeAndWait(() -> {
						panel.downloadButton.setEnabled(false);
						panel.refreshButton.setEnabled(false);
					});

					dbConnection = ConnectionProvider.getConnection();
					if (dbConnection != null) {
						try {
							ServerRecord[] serverRecords = null;
							String query;
							// Repeats the first check against fresh records, this time marking
							// every withdrawn record completed with the current time, keyed by its
							// annotation id.
							if ((serverRecords = ServerRecord.findByQuery(dbConnection,
									new StringBuffer("ServerConnection").append('=')
											.append(appContext.getCurrentConnection().getId())
											.toString(),
									null)) != null) {
								ServerRecord serverRecord;
								int i, length;
								for (i = 0, length = serverRecords.length; i < length; i++) {
									if (!ConnectionProvider.isTrue((serverRecord = serverRecords[i]).getCompleted())) {
										Integer serverId = serverRecord.getServerId();
										if (assignedProjects != null) {
											int curServerId = serverId.intValue();
											boolean matchCurrent = false;
											int projectCount = assignedProjects.length;
											for (int k = 0; !matchCurrent
													&& k < projectCount; k++) {
												if (assignedProjects[k].getServerId() == curServerId) {
													matchCurrent = true;
												}
											}
											if (!matchCurrent) {
												query = "update Project set Completed = ?, CompleteDate = ? where AnnotationId = ?";
												PreparedStatement stmt = dbConnection
														.prepareStatement(query);

												// JDBC parameter indexes start at 1.
												byte paramCount = 1;
												stmt.setBoolean(paramCount++, true);
												Date currentDate = new Date();
												stmt.setTimestamp(paramCount++, new Timestamp(
														currentDate.getTime()));
												stmt.setInt(paramCount++,
														serverRecord.getAnnotationId());
												stmt.executeUpdate();
												stmt.close();
											}
										}
									}
								}
							}
						} catch (SQLException ex) {
							ConnectionProvider.handleError(ex);
						} finally {
							try {
								dbConnection.close();
							} catch (SQLException ex) {
								ConnectionProvider.handleError(ex);
							}
						}
					}

					if (assignedProjects != null) {
						int projectCount = assignedProjects.length;
						// The rows and downloads below follow the order ProjectComparator gives.
						if (projectCount > 1) {
							Arrays.sort(assignedProjects, new ProjectComparator(this));
						}
						// Maps a server id, as a string, to the progress row created for it; the
						// download loop finds its rows here.
						Hashtable progressRows = new Hashtable(projectCount);
						ItemSelection selection;
						// Every new row gets the same selection object: that of the first grid
						// item, or a new one when the grid is empty.
						GridItem[] items = panel.itemPanel.getItems();
						if (items != null && items.length > 0) {
							selection = items[0].getSelection();
						} else {
							selection = new ItemSelection();
						}
						dbConnection = ConnectionProvider.getConnection();
						if (dbConnection != null) {
							try {
								// For each assignment: open and finished sets Finished on a record
								// lacking it; open and unfinished without a record gets a progress
								// row; completed sets Completed on a record lacking it.
								for (int i = 0, length = assignedProjects.length; i < length; i++) {
									assignedProject = assignedProjects[i];
									int curServerId = assignedProject.getServerId();
									if (!assignedProject.isCompleted()) {
										if (isProjectFinished(appContext, projectId, curServerId)) {
											ServerRecord curRecord = findServerRecord(
													appContext.getCurrentConnection().getId(), dbConnection,
													curServerId);
											if (curRecord != null
													&& !ConnectionProvider.isTrue(curRecord.getFinished())) {
												String queryClause = "update Project set Finished = ?, FinishedDate = ? where ServerId = ?";
												PreparedStatement stmt = dbConnection.prepareStatement(queryClause);

												byte paramCount = 1;
												stmt.setBoolean(paramCount++, true);
												// The binding is non-null here because
												// isProjectFinished returned true. A missing
												// finished date is stored as SQL NULL.
												Date finishedDate = appContext.getBindings()
														.findBinding(curServerId, projectId).getStatus()
														.getFinishedDate();
												if (finishedDate == null) {
													stmt.setNull(paramCount++, Types.TIMESTAMP);
												} else {
													stmt.setTimestamp(paramCount++,
															new Timestamp(finishedDate.getTime()));
												}
												stmt.setInt(paramCount++, curServerId);
												stmt.executeUpdate();
												stmt.close();
											}
										} else {
											if (findServerRecord(appContext.getCurrentConnection().getId(),
													dbConnection, curServerId) == null) {
												ProgressProjectRow item = new ProgressProjectRow();
												progressRows.put(String.valueOf(curServerId), item);
												item.setCaption(assignedProject.getName());
												item.setListener(panel.getListener());
												// The row is added and given the selection on the
												// event thread before the loop continues.
												SwingUtilities.invokeAndWait(() -> {
													panel.itemPanel.addItem(item);
													item.setSelection(selection);
												});
											}
										}
									} else {
										ServerRecord curRecord = findServerRecord(
												appContext.getCurrentConnection().getId(), dbConnection,
												curServerId);
										if (curRecord != null && !ConnectionProvider.isTrue(curRecord.getCompleted())) {
											String queryClause = "update Project set Completed = ?, CompleteDate = ? where ServerId = ?";
											PreparedStatement stmt = dbConnection.prepareStatement(queryClause);

											byte paramCount = 1;
											stmt.setBoolean(paramCount++, true);
											Date completeDate = assignedProject.getCompleteDate();
											if (completeDate == null) {
												stmt.setNull(paramCount++, Types.TIMESTAMP);
											} else {
												stmt.setTimestamp(paramCount++,
														new Timestamp(completeDate.getTime()));
											}
											stmt.setInt(paramCount++, curServerId);
											stmt.executeUpdate();
											stmt.close();
										}
									}
								}

								// One relayout runs after all rows are added.
								SwingUtilities.invokeAndWait(() -> {
									panel.itemPanel.validate();
									panel.itemPanel.repaint();
									panel.itemPanel.getParent().validate();
								});
							} catch (SQLException ex) {
								ConnectionProvider.handleError(ex);
							} finally {
								try {
									dbConnection.close();
								} catch (SQLException ex) {
									ConnectionProvider.handleError(ex);
								}
							}
						}
						// Collects rows whose download did not finish; they are removed together
						// on the event thread at the end.
						ArrayList itemsToRemove = new ArrayList(20);
						for (int i = 0, length = assignedProjects.length; i < length; i++) {
							assignedProject = assignedProjects[i];

							int serverId = assignedProject.getServerId();
							// Each project gets its own connection, closed at the end of the
							// iteration.
							Connection dbConn2 = ConnectionProvider.getConnection();
							if (dbConn2 != null) {
								ProgressProjectRow item = null;
								try {
									ServerRecord record = findServerRecord(
											appContext.getCurrentConnection().getId(), dbConn2, serverId);
									// A project without a record is downloaded only if a progress
									// row was made for it above, so finished ones are skipped.
									if (record == null) {
										item = (ProgressProjectRow) progressRows.get(String.valueOf(serverId));
										if (item != null) {
											// A separate final copy for the lambdas, since item is
											// later set to null.
											ProgressProjectRow row = item;
											SwingUtilities.invokeAndWait(() -> {
												// The bar starts at 0 of 1, and the grid scrolls to
												// the row before the stream is read.
												JProgressBar progressBar = row.getProgressBar();
												progressBar.setMinimum(0);
												progressBar.setMaximum(1);
												progressBar.setValue(0);

												panel.itemPanel.scrollToItem(row);
											});
											ProjectStreamHandle streamHandle = null;
											try {
												streamHandle = projectRepository.openStream(serverId);
												// An unavailable stream or a null input leaves the
												// row in place to be removed later.
												if (streamHandle.isAvailable()) {
													InputStream in = streamHandle.getStream();
													if (in != null) {
														try {
															ConnectionProvider.loadStream(new ProjectStreamLoader(this, item),
																	in, Integer.valueOf(serverId));
															// Success is judged by the record existing after
															// loading; only then is a Project built from it.
															if ((record = findServerRecord(
																	appContext.getCurrentConnection().getId(),
																	dbConn2, serverId)) != null) {
																Project project = new Project();
																project.load(record, dbConn2);
																SwingUtilities.invokeAndWait(() -> {
																	// The projects array grows by one with the new
																	// project last, so two loaded projects become three
																	// with the new one at index 2.
																	if (panel.projects == null) {
																		panel.projects = new Project[1];
																		panel.projects[0] = project;
																	} else {
																		int oldCount = panel.projects.length;
																		Project[] newProjects = new Project[oldCount + 1];
																		System.arraycopy(panel.projects, 0, newProjects, 0,
																				oldCount);
																		newProjects[oldCount] = project;
																		panel.projects = newProjects;
																	}

																	// The row's index is taken before the project entry
																	// is added.
																	int itemIndex = panel.itemPanel.indexOf(row);
																	panel.addProjectEntry(null, selection, 0, project);

																	// move the downloaded row to the end before removing it
																	GridItem[] rowItems = panel.itemPanel.getItems();
																	int rowCount = rowItems.length;
																	rowItems[itemIndex] = rowItems[rowCount - 1];
																	rowItems[rowCount - 1] = row;

																	panel.itemPanel.removeItem(row);
																	panel.itemPanel.validate();
																	panel.itemPanel.repaint();
																	panel.itemPanel.getParent().validate();
																});
																// Clearing item keeps the finally block from
																// queueing a row that was already removed.
																item = null;
															}
														} finally {
															try {
																in.close();
															} catch (IOException ex) {
																ErrorLog.logIo(ex);
															}
														}
													}
												}
											} finally {
												// Any row still set here, after a failed or
												// unavailable download or an exception, has its bar
												// hidden and is queued for removal.
												if (item != null) {
													itemsToRemove.add(item);
													SwingUtilities.invokeAndWait(() -> row.getProgressBar().setVisible(false));
												}
											}
										}
									} else {
										// An existing record is overwritten with the latest
										// expired, completed and complete-date values; nothing
										// happens if the latest lookup finds nothing.
										ProjectLookup latestLookup = appContext.getRepository().findProject(serverId);
										if (latestLookup.isFound()) {
											ProjectData latestProject = latestLookup.getData();
											String queryClause = "update Project set Expired = ?, Completed = ?, CompleteDate = ? where ServerId = ?";
											PreparedStatement stmt = dbConn2.prepareStatement(queryClause);

											byte paramCount = 1;
											stmt.setBoolean(paramCount++, latestProject.isExpired());
											stmt.setBoolean(paramCount++, latestProject.isCompleted());
											Date completeDate = latestProject.getCompleteDate();
											if (completeDate == null) {
												stmt.setNull(paramCount++, Types.TIMESTAMP);
											} else {
												stmt.setTimestamp(paramCount++, new Timestamp(completeDate.getTime()));
											}
											stmt.setInt(paramCount++, serverId);
											stmt.executeUpdate();
											stmt.close();
										}
									}
								} catch (SQLException ex) {
									ConnectionProvider.handleError(ex);
								} finally {
									try {
										dbConn2.close();
									} catch (SQLException ex) {
										ConnectionProvider.handleError(ex);
									}
								}
							}
						}

						// Failed rows are removed first, then the panel reloads its projects.
						SwingUtilities.invokeAndWait(() -> {
							if ((itemsToRemove != null) && (!itemsToRemove.isEmpty())) {
								Iterator itemsToRemoveIterator = itemsToRemove.iterator();
								while (itemsToRemoveIterator.hasNext()) {
									panel.itemPanel.removeItem((GridItem) itemsToRemoveIterator.next());
								}
							}

							panel.reloadProjects();
						});
					}
				} finally {
					// Runs even when an exception leaves the update midway.
					SwingUtilities.invokeAndWait(() -> {
						panel.downloadButton.setEnabled(buttonStates[0]);
						panel.refreshButton.setEnabled(buttonStates[1]);
					});
				}
			}
		} else {
			// Also shown when no connection was available for the check.
			JOptionPane.showMessageDialog(panel.getFrame(), "No update is available");
		}
		// The owner sync runs after either branch on a new connection, and is skipped if none can
		// be opened.
		dbConn = ConnectionProvider.getConnection();
		if (dbConn == null) {
			return;
		}
		try {
			ServerRecord[] serverRecords = null;
			if ((serverRecords = ServerRecord.findByQuery(dbConn,
					new StringBuffer("ServerConnection").append('=')
							.append(appContext.getCurrentConnection().getId()).toString(),
					null)) != null) {
				int i, length;
				ServerRecord serverRecord;
				for (i = 0, length = serverRecords.length; i < length; i++) {
					serverRecord = serverRecords[i];

					Integer serverId = serverRecord.getServerId();
					// Records without a server id, an assignment or owner info are left alone.
					if (serverId != null) {
						ProjectAssignment assignment = appContext.getAssignments()
								.findAssignment(serverId.intValue());
						if (assignment != null) {
							OwnerInfo ownerInfo = assignment.getOwnerInfo();
							if (ownerInfo != null) {
								String curOwner = serverRecord.getOwner();
								String newOwner = ownerInfo.getOwnerName();
								String curEmail = serverRecord.getOwnerEmail();
								String newEmail = ownerInfo.getOwnerEmail();
								boolean changesOccurred = false;
								// Owner and email are compared separately with
								// AnnotationUtils.equalsAllowEmpty; either difference writes both
								// values.
								if (!AnnotationUtils.equalsAllowEmpty(curOwner, newOwner)) {
									changesOccurred = true;
									serverRecord.setOwner(newOwner);
								}
								if (!AnnotationUtils.equalsAllowEmpty(curEmail, newEmail)) {
									changesOccurred = true;
									serverRecord.setOwnerEmail(newEmail);
								}
								if (changesOccurred) {
									String queryClause = "UPDATE Project SET Owner = ?, OwnerEmail = ? WHERE ServerId = ?";
									PreparedStatement stmt = dbConn.prepareStatement(queryClause);

									byte paramCount = 1;
									stmt.setString(paramCount++, newOwner);
									stmt.setString(paramCount++, newEmail);
									stmt.setInt(paramCount++, serverId.intValue());
									stmt.executeUpdate();
									stmt.close();

									// The first loaded project with the same annotation id gets
									// the same values in memory.
									if (panel.projects != null) {
										int projectCount = panel.projects.length;
										if (projectCount > 0) {
											int annotationId = serverRecord.getAnnotationId();
											Project curProject = null;
											for (int k = 0; curProject == null && k < projectCount; k++) {
												Project item = panel.projects[k];
												if (annotationId == item.getRecord().getAnnotationId()) {
													curProject = item;
												}
											}

											if (curProject != null) {
												serverRecord = curProject.getRecord();
												serverRecord.setOwner(newOwner);
												serverRecord.setOwnerEmail(newEmail);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (SQLException ex) {
			ConnectionProvider.handleError(ex);
		} finally {
			try {
				dbConn.close();
			} catch (SQLException ex) {
				ConnectionProvider.handleError(ex);
			}
		}
	}

	/**
	 * True only when a binding exists for the pair and its status is non-null and finished. A
	 * missing binding or status counts as not finished.
	 */
	private boolean isProjectFinished(AppContext appContext, int curProjectId, int assignedProjectId) {
		boolean isFinished = false;
		ProjectBinding currentBinding = appContext.getBindings().findBinding(assignedProjectId, curProjectId);
		if (currentBinding != null) {
			ProjectStatus currentStatus = currentBinding.getStatus();
			if (currentStatus != null && currentStatus.isFinished()) {
				isFinished = true;
			}
		}
		return isFinished;
	}

	/**
	 * Returns the first record matching both the server id and the connection id, or null when
	 * none or a null array comes back. Server id 12 with connection c1 queries ServerId=12 AND
	 * ServerConnection=c1.
	 */
	private ServerRecord findServerRecord(String connectionId, Connection dbConn, int serverProjectId)
			throws SQLException {
		StringBuffer whereClause = new StringBuffer("ServerId").append('=').append(serverProjectId)
				.append(" AND ").append("ServerConnection").append('=').append(connectionId);
		ServerRecord[] records = ServerRecord.findByQuery(dbConn, whereClause.toString(), null);
		return records != null && records.length > 0 ? records[0] : null;
	}
}
