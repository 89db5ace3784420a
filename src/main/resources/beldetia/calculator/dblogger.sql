-- Tables of DBLogger: a log row names the selection row of its molecule and test run.
CREATE TABLE IF NOT EXISTS selections (
  id INT AUTO_INCREMENT PRIMARY KEY,
  molecule_id VARCHAR(255),
  test_run_id INT
);

CREATE TABLE IF NOT EXISTS log_messages (
  selection_id INT,
  command TEXT,
  level VARCHAR(16),
  message TEXT,
  test_run_id INT
);
