CREATE TABLE IF NOT EXISTS Project (AnnotationId INT PRIMARY KEY, ServerId INT, ServerConnection INT, Name VARCHAR(255),
  Completed BOOLEAN, CompleteDate TIMESTAMP, Expired BOOLEAN, Finished BOOLEAN, FinishedDate TIMESTAMP,
  Owner VARCHAR(255), OwnerEmail VARCHAR(255));
CREATE TABLE IF NOT EXISTS ServerConnection (AnnotationId INT PRIMARY KEY, Name VARCHAR(255), Host VARCHAR(255),
  Database VARCHAR(255), Port INT, Type VARCHAR(32), UserName VARCHAR(255), Password VARCHAR(255));
CREATE TABLE IF NOT EXISTS UniqueIDTable (Type VARCHAR(64) PRIMARY KEY, LastId INT NOT NULL);
CREATE TABLE IF NOT EXISTS Diagram (Id INT PRIMARY KEY, Project INT, Name VARCHAR(255));
CREATE TABLE IF NOT EXISTS Annotation (Id INT PRIMARY KEY, Type VARCHAR(32), Width INT, Height INT,
  TargetId VARCHAR(255), TargetType VARCHAR(255), ModelId VARCHAR(255), StepId VARCHAR(255),
  TargetCombinedModelId VARCHAR(255), TargetDiagram INT, TargetCombinedModelStartIndex INT, TargetCombinedModelEndIndex INT);
CREATE TABLE IF NOT EXISTS AnnotationPenPoint (Id INT PRIMARY KEY, Annotation INT, AIndex INT, X INT, Y INT);
CREATE TABLE IF NOT EXISTS Model (Id INT PRIMARY KEY, Name VARCHAR(255), DiagramId INT, ActorId INT);
CREATE TABLE IF NOT EXISTS Viewport (Id INT PRIMARY KEY, ModelId INT, Name VARCHAR(255), TargetId VARCHAR(255), Content CLOB);
CREATE TABLE IF NOT EXISTS CombinedModel (Id INT PRIMARY KEY, ModelId INT, Content CLOB);
CREATE TABLE IF NOT EXISTS ReferenceItem (Id INT PRIMARY KEY, ModelId INT, Url VARCHAR(1024), Name VARCHAR(255), Diagram INT,
  Shape VARCHAR(255), Element VARCHAR(255), DescriptionSource CLOB);
CREATE TABLE IF NOT EXISTS Requirement (Id VARCHAR(64) PRIMARY KEY, ModelId INT, Rank VARCHAR(64),
  Justification CLOB, BusinessModel BOOLEAN, Setup CLOB, Configurations CLOB);
CREATE TABLE IF NOT EXISTS RequirementActor (Requirement VARCHAR(64), ActorModel INT, Kind VARCHAR(16));
CREATE TABLE IF NOT EXISTS DiagramElement (Id INT PRIMARY KEY, Diagram INT, X INT, Y INT, Width INT, Height INT,
  ModelId INT, ModelType INT, TargetId INT, Kind VARCHAR(16));
